package app.connectivity

import app.network.NetworkUtils

/** Whether the device is on a network; the same thing as [NetworkUtils]. */
object NetworkChecker {
    /** The same as [NetworkUtils.isConnected]. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean = NetworkUtils.isConnected()
}
