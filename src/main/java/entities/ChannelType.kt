/*
 * The three answer modes of the support channel: chat, call or both.
 */
package entities

/** How the support channel answers: by chat, by call, or both. */
enum class ChannelType {
    CHAT,
    CALL,
    CHAT_AND_CALL,
}
