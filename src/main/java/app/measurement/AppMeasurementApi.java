/*
 * Declares the measurement operations callers use: logging events, reading and setting user and
 * conditional user properties, default event parameters and session duration, and reading
 * identifiers such as the app instance ID, the GMP app ID and the current screen name and class.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AppMeasurementApi {
   int getMaxUserProperties(String str);

   List getConditionalUserPropertyList(String str, String str2);

   Map getUserPropertyMap(String str, String str2, boolean flag);

   void logEvent(String str, String str2, Bundle bundle);

   String getAppInstanceId();

   void setMinimumSessionDuration(String minimumSessionDuration);

   String getCurrentScreenName();

   long generateEventId();

   String getCurrentScreenClass();

   void setDefaultEventParameters(Bundle bundle);

   void setConditionalUserProperty(String str, String str2, Bundle bundle);

   String getGmpAppId();

   void setUserIdentifier(String id);
}
