@file:JvmName("NullChecks")

package app.extensions

/** True when [value] is not null. */
fun isNotNull(value: Any?): Boolean = value != null

/** True when [value] is null or has no characters (the call form of CharSequence?.isNullOrEmpty). */
fun isNullOrEmpty(value: CharSequence?): Boolean = value == null || value.length == 0

/** [value], or 0 when it is null. */
fun orZero(value: Int?): Int = value ?: 0
