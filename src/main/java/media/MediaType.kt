package media

/** The medium of a conversation that is started. */
enum class MediaType { Text, Audio }
