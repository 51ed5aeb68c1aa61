/*
 * Each error constant carries a fixed numeric code and a message for callbacks, and the codes
 * don't follow declaration order.
 */
package uiresults

/** The errors the chat reports to the app's callbacks. */
enum class SalesIQError(val code: Int, val message: String) {
    CHAT_NOT_FOUND(603, "Chat not found"),
    BOT_NOT_FOUND(604, "No bot to receive the trigger"),
    CALL_FAILED(605, "The call could not be started"),
    CALL_UNAVAILABLE(601, "Calls are not available"),
}
