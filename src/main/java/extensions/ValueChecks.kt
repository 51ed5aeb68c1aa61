@file:JvmName("ValueChecks")

package extensions

/** True when [value] is not null. */
fun isPresent(value: Any?): Boolean = value != null

/** True when [value] has at least one character. */
fun hasValue(value: CharSequence?): Boolean = !value.isNullOrEmpty()

/** True when [value] has at least one character (the call form of CharSequence.isNotEmpty). */
fun isNotEmpty(value: CharSequence?): Boolean = !value.isNullOrEmpty()

/** The receiver, or false when it is null. */
fun Boolean?.orFalse(): Boolean = this ?: false

/** True when the receiver equals [other]. */
fun Int.isEqualTo(other: Int): Boolean = this == other

/** True when the receiver is not null and has at least one character. */
fun CharSequence?.isNotNullAndNotEmpty(): Boolean = !this.isNullOrEmpty()

/** True only for true (null is not). */
fun Boolean?.isTrue(): Boolean = this == true
