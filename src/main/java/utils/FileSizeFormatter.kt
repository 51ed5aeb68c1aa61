/*
 * Formats a byte count by dividing it by 1024 until it fits a unit, capped at GB, and prints one
 * decimal with the default locale's separator.
 */
package utils

import java.util.Locale

/** File sizes as the chat shows them: bytes, KB, MB or GB with one decimal. */
object FileSizeFormatter {
    /** [size] bytes in the largest unit that keeps it at 1 or more, e.g. 1536 -> "1.5 KB"; "" for none. */
    @JvmStatic
    fun format(size: Long?): String {
        size ?: return ""
        if (size < 1024L) return "$size B"
        val units = arrayOf("KB", "MB", "GB")
        var value = size / 1024.0
        var unit = 0
        // For example, 5368709120 bytes gives 5242880 KB, then 5120 MB, then 5.0 GB; the unit cap
        // keeps even larger sizes in GB.
        while (value >= 1024.0 && unit < units.size - 1) {
            value /= 1024.0
            unit++
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit])
    }
}
