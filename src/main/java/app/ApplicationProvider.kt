package app

import android.app.Application
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The app's Application, as the chat was given it (ZohoSalesIQ.init). */
object ApplicationProvider {
    /** Throws while the chat hasn't been given the application. */
    @JvmStatic
    fun getApplication(): Application = MobilistenInitProvider.getApplication()!!
}
