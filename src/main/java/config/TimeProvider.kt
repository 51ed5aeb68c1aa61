package config

/** The chat's clock; the same thing as app.core.TimeUtil. */
typealias TimeProvider = app.core.TimeUtil
