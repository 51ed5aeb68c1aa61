package sync

/** What a transcript sync (ChatViewModel.syncMessagesTranscript) is asked to fetch. */
object TranscriptSync {
    /** Which end of the loaded messages the sync extends. */
    enum class SyncDirection {
        /** Older messages, above the first one loaded. */
        Top,
    }

    /** Why the sync runs. */
    enum class SyncType {
        /** The visitor scrolled to the oldest loaded message and wants more. */
        LoadMore,
    }

    /** Who asked for the sync. */
    enum class Source {
        /** A jump to a message that is not loaded yet (a reply's original, say). */
        ScrollToMessage,
    }

    /** Where the list stands once the sync is done. */
    enum class ScrollPosition {
        /** At the newest message. */
        Bottom,
    }
}
