package form

/** The form shown before a chat or call, by whether someone is there to answer it: status.AppStatus. */
typealias PreChatFormType = status.AppStatus
