/*
 * The ways a department can be reached; CHAT_AND_CALL means both at once.
 */
package models

/** How the visitor can reach a department, as the app shows it. */
enum class DepartmentChannelType {
    CHAT,
    CALL,
    CHAT_AND_CALL,
}
