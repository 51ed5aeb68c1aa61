/*
 * Gives Kotlin's Result a helper that logs any exception it holds and does nothing on success.
 */
@file:JvmName("Results")

package results

import com.zoho.livechat.android.utils.LiveChatUtil

/** Logs the failure of an operation whose outcome the caller doesn't otherwise use. */
fun <T> Result<T>.handleResult() {
    exceptionOrNull()?.let { LiveChatUtil.log(it) }
}
