package session

/** The chat's clock; the same thing as app.core.TimeUtil. */
typealias TimeUtils = app.core.TimeUtil
