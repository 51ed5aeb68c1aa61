/*
 * Dispatches Binder transactions for MeasurementService on the receiving side. The constructor
 * gives zzbn the interface descriptor, and zza receives each transaction code with a request
 * parcel and a reply parcel. For a known code it reads the arguments in a fixed order, calls
 * zzbo.zzc on the request, invokes the matching abstract method that a subclass implements, then
 * writes a no-exception header and any result to the reply.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.measurement.zzbn;
import com.google.android.gms.internal.measurement.zzbo;
import com.google.android.gms.measurement.internal.d_2;
import com.google.android.gms.measurement.internal.l4_2;
import com.google.android.gms.measurement.internal.u4_2;
import com.google.android.gms.measurement.internal.v_2;

import java.util.List;

public abstract class MeasurementServiceStub extends zzbn implements MeasurementService {
   /**
    * The descriptor passed to zzbn names this interface; a client proxy must use the same string
    * for its transactions to be accepted.
    */
   public MeasurementServiceStub() {
      super("com.google.android.gms.measurement.internal.IMeasurementService");
   }

   @Override
   protected final boolean zza(int code, Parcel parcel, Parcel parcel1, int flags) {
      // Shared by cases 18 to 20; the other cases declare their own locals.
      u4_2 appMetadata;
      switch(code) {
         case 1:
            // Parcelable arguments are read with zzbo.zza and each type's CREATOR, in the order
            // they are passed to logEvent.
            v_2 event = zzbo.zza(parcel, v_2.CREATOR);
            u4_2 appMetadata2 = zzbo.zza(parcel, u4_2.CREATOR);
            // In every case zzbo.zzc runs after the last argument is read and before the service
            // method is called.
            zzbo.zzc(parcel);
            logEvent(event, appMetadata2);
            // The no-exception header is written only after the method returns normally, and
            // always before any result, so the caller reads the header first.
            parcel1.writeNoException();
            return true;
         case 2:
            l4_2 property = zzbo.zza(parcel, l4_2.CREATOR);
            u4_2 appMetadata3 = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            this.setUserProperty(property, appMetadata3);
            parcel1.writeNoException();
            return true;
         case 4:
            u4_2 appMetadata4 = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            resetAnalyticsData(appMetadata4);
            parcel1.writeNoException();
            return true;
         case 5:
            v_2 event2 = zzbo.zza(parcel, v_2.CREATOR);
            // Strings are read directly with Parcel.readString and may be null if the caller wrote
            // null.
            String readString = parcel.readString();
            String readString2 = parcel.readString();
            zzbo.zzc(parcel);
            logEventWithDestination(event2, readString, readString2);
            parcel1.writeNoException();
            return true;
         case 6:
            u4_2 appMetadata5 = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            registerApp(appMetadata5);
            parcel1.writeNoException();
            return true;
         case 7:
            u4_2 appMetadata6 = zzbo.zza(parcel, u4_2.CREATOR);
            // Booleans come from zzbo.zzg rather than a Parcel read method.
            boolean readBoolean = zzbo.zzg(parcel);
            zzbo.zzc(parcel);
            List userProperties = getUserProperties(appMetadata6, readBoolean);
            parcel1.writeNoException();
            // List results follow the header and are written with writeTypedList.
            parcel1.writeTypedList(userProperties);
            return true;
         case 9:
            v_2 event3 = zzbo.zza(parcel, v_2.CREATOR);
            String readString3 = parcel.readString();
            zzbo.zzc(parcel);
            byte[] eventBytes = getEventBytes(event3, readString3);
            parcel1.writeNoException();
            // Parcel.writeByteArray also accepts a null array, which the caller reads back as
            // null.
            parcel1.writeByteArray(eventBytes);
            return true;
         case 10:
            // The long is read first, then three strings, matching the parameter order of
            // logTimedEvent.
            long readLong = parcel.readLong();
            String readString4 = parcel.readString();
            String readString5 = parcel.readString();
            String readString6 = parcel.readString();
            zzbo.zzc(parcel);
            logTimedEvent(readLong, readString4, readString5, readString6);
            parcel1.writeNoException();
            return true;
         case 11:
            u4_2 appMetadata7 = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            String appInstanceId = getAppInstanceId(appMetadata7);
            parcel1.writeNoException();
            // A null instance ID is written as a null string.
            parcel1.writeString(appInstanceId);
            return true;
         case 12:
            d_2 conditionalProperty = zzbo.zza(parcel, d_2.CREATOR);
            u4_2 appMetadata8 = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            removeConditionalUserProperty(conditionalProperty, appMetadata8);
            parcel1.writeNoException();
            return true;
         case 13:
            d_2 conditionalProperty2 = zzbo.zza(parcel, d_2.CREATOR);
            zzbo.zzc(parcel);
            setConditionalUserProperty(conditionalProperty2);
            parcel1.writeNoException();
            return true;
         case 14:
            String readString7 = parcel.readString();
            String readString8 = parcel.readString();
            // Here the boolean sits between the two strings and the u4_2 argument, so this read
            // order differs from case 15.
            boolean readBoolean2 = zzbo.zzg(parcel);
            u4_2 appMetadata9 = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            List userProperties2 = getUserPropertiesByOrigin(readString7, readString8, readBoolean2, appMetadata9);
            parcel1.writeNoException();
            parcel1.writeTypedList(userProperties2);
            return true;
         case 15:
            String readString9 = parcel.readString();
            String readString10 = parcel.readString();
            String readString11 = parcel.readString();
            boolean readBoolean3 = zzbo.zzg(parcel);
            zzbo.zzc(parcel);
            List userPropertiesFiltered = getUserPropertiesFiltered(readString9, readString10, readString11, readBoolean3);
            parcel1.writeNoException();
            parcel1.writeTypedList(userPropertiesFiltered);
            return true;
         case 16:
            String readString12 = parcel.readString();
            String readString13 = parcel.readString();
            u4_2 appMetadata10 = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            List conditionalUserPropertiesFor = getConditionalUserPropertiesFor(readString12, readString13, appMetadata10);
            parcel1.writeNoException();
            parcel1.writeTypedList(conditionalUserPropertiesFor);
            return true;
         case 17:
            String readString14 = parcel.readString();
            String readString15 = parcel.readString();
            String readString16 = parcel.readString();
            zzbo.zzc(parcel);
            List conditionalUserProperties = getConditionalUserProperties(readString14, readString15, readString16);
            parcel1.writeNoException();
            parcel1.writeTypedList(conditionalUserProperties);
            return true;
         case 18:
            appMetadata = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            fetchConfig(appMetadata);
            parcel1.writeNoException();
            return true;
         case 19:
            // The Bundle is read through zzbo.zza with Bundle.CREATOR, the same way as the
            // parcelable types.
            Bundle bundle = zzbo.zza(parcel, Bundle.CREATOR);
            appMetadata = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            setConsentDefaults(bundle, appMetadata);
            parcel1.writeNoException();
            return true;
         case 20:
            appMetadata = zzbo.zza(parcel, u4_2.CREATOR);
            zzbo.zzc(parcel);
            endSession(appMetadata);
            parcel1.writeNoException();
            return true;
         // Codes with no case, such as 3 and 8, return false without reading or writing either
         // parcel.
         default:
            return false;
      }
   }
}
