/*
 * Four availability states, with chat and call kept apart as separate constants.
 */
package status

/** Whether someone is there to answer a chat (or, for the Call entries, a call). */
enum class AppStatus {
    Online,
    Offline,
    CallOnline,
    CallOffline,
}
