/*
 * Asks ConnectivityManager whether the active network is connected. The other three methods all
 * delegate to that one check.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import com.ixtera.controller.multiwiiremote.App

/** Whether the device is on a network. */
object NetworkUtils {

    /** True when the device has a connected network; false without one, or before the app has started. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        // runCatching turns a throwing App.getAppContext() into false instead of a crash.
        val context = runCatching { App.getAppContext() }.getOrNull() ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // With no active network this gives null, which is not equal to true, so the answer is
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The same as [isConnected]. */
    @JvmStatic
    fun isOnline(): Boolean = isConnected()

    /** The same as [isConnected]. */
    @JvmStatic
    fun isInternetAvailable(): Boolean = isConnected()

    /** The same as [isConnected]. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean = isConnected()
}
