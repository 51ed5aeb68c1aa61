package availability

/** Whether someone is there to answer a chat or a call: the same as status.AppStatus. */
typealias AppStatus = status.AppStatus
