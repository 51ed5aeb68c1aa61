/*
 * Only the enum's names; no behaviour is attached to them.
 */
package actions

/** What the visitor can do with a message from its actions menu. */
enum class MessageAction {
    Copy,
    Edit,
    Reply,
    Delete,
    Retry,
}
