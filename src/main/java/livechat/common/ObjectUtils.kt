package livechat.common

/** Null and emptiness checks; the same thing as app.extensions.ObjectUtil. */
typealias ObjectUtils = app.extensions.ObjectUtil
