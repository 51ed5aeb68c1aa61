/*
 * Says whether a ModuleType is on by reading the chat service's settings.
 */
package modules

import com.zoho.livechat.android.utils.LiveChatUtil
import enums.ModuleType

/** Whether the support service's modules are turned on. */
object ModuleUtil {

    /** True when [module] is turned on; the chat follows the chat service's setting. */
    @JvmStatic
    fun isEnabled(module: ModuleType): Boolean = when (module) {
        // The when expression must cover every ModuleType entry, so a new entry won't compile
        // until a branch is added here.
        ModuleType.Chat -> LiveChatUtil.isChatEnabled()
    }
}
