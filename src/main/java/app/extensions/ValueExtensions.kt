@file:JvmName("ValueExtensions")

package app.extensions

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** True when the receiver is not null. */
fun Any?.isNotNull(): Boolean = this != null

/** True when the receiver is not null; used for chats and ids that are either set or missing. */
fun Any?.isValid(): Boolean = this != null

/** The receiver, or 0 when it is null. */
fun Int?.orZero(): Int = this ?: 0

/** The receiver, or 0 when it is null. */
fun Long?.orZero(): Long = this ?: 0L

/** True when the receiver is above [other]. */
fun Int.isGreaterThan(other: Int): Boolean = this > other

/** True when the receiver has at least one character. */
fun CharSequence?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

/** True when the receiver has at least one character that is not white space. */
fun CharSequence?.isValidString(): Boolean = !this.isNullOrBlank()

/** An attender's avatar text: the initials of the first two words of the name, in capitals; null for a blank name. */
fun String?.toAttenderAvatar(): String? {
    val words = this?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() }.orEmpty()
    if (words.isEmpty()) return null
    return words.take(2).joinToString("") { it.substring(0, 1) }.uppercase(Locale.getDefault())
}

/** The time in milliseconds as a date and time in the device's locale, e.g. "Jan 5, 2025, 3:04 PM". */
fun Long.toFormattedDateTime(): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(this))
