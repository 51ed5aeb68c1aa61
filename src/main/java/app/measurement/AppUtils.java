/*
 * Static helpers for deep copying through Java serialization, looking up a value in parallel key
 * and value arrays, and reading the google_app_id string resource.
 */
package app.measurement;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class AppUtils {

   // Copies an object by serializing and deserializing it; returns null if that fails
   public static Object deepCopy(Object obj) {
      if (obj != null) {
         try {
            // Declared outside the inner try so the finally block can close whichever streams were
            // opened before a failure.
            ObjectOutputStream ostream = null;
            ObjectInputStream istream = null;
            try {
               ByteArrayOutputStream byteout = new ByteArrayOutputStream();
               ostream = new ObjectOutputStream(byteout);
               // obj and everything it references must be Serializable; otherwise writeObject
               // throws NotSerializableException, an IOException, and the method returns null.
               ostream.writeObject(obj);
               ostream.flush();
               istream = new ObjectInputStream(new ByteArrayInputStream(byteout.toByteArray()));
               return istream.readObject();
            } finally {
               if (ostream != null) {
                  ostream.close();
               }

               if (istream != null) {
                  istream.close();
               }
            }
         } catch (IOException | ClassNotFoundException e) {
            return null;
         }
      }

      return null;
   }


   /**
    * Returns the value paired with the first key equal to key, with null matching only null; only
    * indexes present in both arrays are searched. Example: key "b", keys {"a","b"}, values {"1"}
    * gives count 1, so "b" is never reached and null is returned.
    */
   public static String lookupValue(String key, String[] keys, String[] values) {
      Preconditions.checkNotNull(keys);
      Preconditions.checkNotNull(values);

      int count = Math.min(keys.length, values.length);

      for(int i = 0; i < count; ++i) {
         String candidate = keys[i];
         if (key == null && candidate == null || key != null && key.equals(candidate)) {
            return values[i];
         }
      }

      return null;
   }




   public static String getGoogleAppId(Context context, String value, String packageName) {
      Preconditions.checkNotNull(context);
      // A null or empty packageName falls back to the package found by getResourcePackageName2;
      // the result is null when no google_app_id string exists there.
      return ResourceUtils.getStringResource("google_app_id", context.getResources(), TextUtils.isEmpty(packageName) ? ResourceUtils.getResourcePackageName2(context) : packageName);
   }
}
