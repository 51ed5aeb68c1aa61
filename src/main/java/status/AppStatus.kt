package status

/** Whether someone is there to answer a chat. */
enum class AppStatus {
    Online,
    Offline,
}
