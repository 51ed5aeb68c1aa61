package app.status

/** The chat's one AppStatus (whether someone is there to answer), under the name the locator imports. */
typealias AppStatus = status.AppStatus
