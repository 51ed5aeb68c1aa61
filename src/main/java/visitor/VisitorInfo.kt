package visitor

import com.zoho.livechat.android.utils.LiveChatUtil

/** Who the visitor is to the support. */
object VisitorInfo {
    /** The visitor's id, the same for every run of the app. */
    @JvmStatic
    fun getVisitorId(): String = LiveChatUtil.getAnnonID()
}
