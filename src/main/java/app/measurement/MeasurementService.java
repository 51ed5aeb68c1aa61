/*
 * Binder interface for the measurement service, extending IInterface. MeasurementServiceStub
 * decodes incoming transactions and dispatches each transaction code to one of these methods. Most
 * methods take a u4_2 argument alongside the request. Methods returning lists have their results
 * written back to the caller as typed lists.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.measurement.internal.d_2;
import com.google.android.gms.measurement.internal.l4_2;
import com.google.android.gms.measurement.internal.u4_2;
import com.google.android.gms.measurement.internal.v_2;

import java.util.List;

public interface MeasurementService extends IInterface {
   void endSession(u4_2 appMetadata);

   void fetchConfig(u4_2 appMetadata);

   String getAppInstanceId(u4_2 appMetadata);

   List getConditionalUserProperties(String str, String str2, String str3);

   List getConditionalUserPropertiesFor(String str, String str2, u4_2 appMetadata);

   /**
    * The stub writes the returned bytes to the reply with writeByteArray.
    */
   byte[] getEventBytes(v_2 event, String str);

   List getUserProperties(u4_2 appMetadata, boolean flag);

   List getUserPropertiesByOrigin(String str, String str2, boolean flag, u4_2 appMetadata);

   List getUserPropertiesFiltered(String str, String str2, String str3, boolean flag);

   void logEvent(v_2 event, u4_2 appMetadata);

   void logEventWithDestination(v_2 event, String str, String str2);

   void logTimedEvent(long timestamp, String str, String str2, String str3);

   void registerApp(u4_2 appMetadata);

   void removeConditionalUserProperty(d_2 conditionalProperty, u4_2 appMetadata);

   void resetAnalyticsData(u4_2 appMetadata);

   void setConditionalUserProperty(d_2 conditionalProperty);

   void setConsentDefaults(Bundle bundle, u4_2 appMetadata);

   void setUserProperty(l4_2 property, u4_2 appMetadata);
}
