/*
 * A base activity that offers setFlagSecure to subclasses, which must call it themselves; nothing
 * here calls it automatically.
 */
package base

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.zoho.livechat.android.utils.LiveChatUtil

/** The chat's screens: app-compat activities that keep the chat off screenshots when the chat says so. */
open class BaseActivity : AppCompatActivity() {

    /**
     * Keeps the window out of screenshots and the recent-apps preview unless the chat allows
     * screenshots (LiveChatUtil.canShowScreenshotOption).
     */
    protected fun setFlagSecure() {
        if (!LiveChatUtil.canShowScreenshotOption()) {
            // With the mask equal to the flag, only the FLAG_SECURE bit changes. Nothing here
            // clears it again, so it stays for the window's life.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
