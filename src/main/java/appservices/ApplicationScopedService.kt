/*
 * Keeps one instance per Application using double-checked locking: a lock-free read of the
 * volatile field, then a second check and the creation under the lock.
 */
package appservices

import android.app.Application

/** The chat's service bound to the [application]: one instance for it, made on first use. */
class ApplicationScopedService private constructor(val application: Application) {
    companion object {
        @Volatile
        private var instance: ApplicationScopedService? = null

        /** The service of [application]; a different application gets a new one. */
        @JvmStatic
        fun getInstance(application: Application): ApplicationScopedService =
            instance?.takeIf { it.application === application } ?: synchronized(this) {
                // The second check stops two racing threads from each creating an instance. A
                // different Application replaces the cached one.
                instance?.takeIf { it.application === application }
                    ?: ApplicationScopedService(application).also { instance = it }
            }
    }
}
