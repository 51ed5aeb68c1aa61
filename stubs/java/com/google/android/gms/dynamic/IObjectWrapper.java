// Stand-in for Google Play services' IObjectWrapper (play-services-basement, here under its
// shrunk name b2.IObjectWrapper), which isn't served here.
package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A handle on an object of the other side of a binder (a view, a context, a camera update): only
 * its binder travels.
 */
public interface IObjectWrapper extends IInterface {
    /**
     * The stub side of the handle.
     */
    abstract class Stub {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        /**
         * Play services' Stub is a Binder that ObjectWrapper extends, but this one can't be made
         * or subclassed.
         */
        private Stub() {
        }

        /**
         * The handle for binder: the object itself when it lives in this process, else a proxy;
         * null for null.
         */
        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IObjectWrapper) {
                return (IObjectWrapper) local;
            }
            return new IObjectWrapper() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
