/*
 * Keeps one instance behind a private constructor, and the lazy delegate builds it on the first
 * getInstance call, synchronized by default.
 */
package sharedservices

/**
 * The chat's service shared by the whole process: one instance, made on first use, that needs no
 * Application.
 */
class SharedService private constructor() {
    companion object {
        private val shared by lazy { SharedService() }

        /** The one shared service. */
        @JvmStatic
        fun getInstance(): SharedService = shared
    }
}
