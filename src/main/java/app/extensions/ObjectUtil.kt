package app.extensions

import androidx.core.text.HtmlCompat
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** Null and emptiness checks, and defaults for absent values. */
@OptIn(ExperimentalContracts::class)
object ObjectUtil {

    /** True when [value] is null. */
    @JvmStatic
    fun isNull(value: Any?): Boolean {
        contract { returns(false) implies (value != null) }
        return value == null
    }

    /** True when [value] is not null. */
    @JvmStatic
    fun isNotNull(value: Any?): Boolean {
        contract { returns(true) implies (value != null) }
        return value != null
    }

    /** True when [value] holds at least one character. */
    @JvmStatic
    fun isNotEmpty(value: CharSequence?): Boolean {
        contract { returns(true) implies (value != null) }
        return !value.isNullOrEmpty()
    }

    /** [value], or 0 when it is null. */
    @JvmStatic
    fun orZero(value: Int?): Int = value ?: 0

    /** [value], or 0 when it is null. */
    @JvmStatic
    fun orZero(value: Long?): Long = value ?: 0L

    /** [value], or false when it is null. */
    @JvmStatic
    fun orFalse(value: Boolean?): Boolean = value ?: false

    /** [text] as plain text: HTML entities and tags (as a name from the chat service may carry) decoded, and trimmed. */
    @JvmStatic
    fun sanitize(text: String): String =
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
}
