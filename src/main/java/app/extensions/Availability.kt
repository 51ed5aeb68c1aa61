package app.extensions

/** True when there is a value. */
fun Any?.isAvailable(): Boolean = this != null

/** The value, or false when there is none. */
fun Boolean?.orFalse(): Boolean = this ?: false
