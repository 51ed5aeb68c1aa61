// Stand-in for Google Play services' IObjectWrapper (play-services-basement, here under its
// shrunk name b2.b_2), which isn't served here.
package b2;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A handle on an object of the other side of a binder (a view, a context, a camera update): only
 * its binder travels.
 */
public interface b_2 extends IInterface {
    /**
     * The stub side of the handle.
     */
    abstract class a_2 {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        private a_2() {
        }

        /**
         * The handle for binder: the object itself when it lives in this process, else a proxy;
         * null for null.
         */
        public static b_2 e(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof b_2) {
                return (b_2) local;
            }
            return new b_2() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
