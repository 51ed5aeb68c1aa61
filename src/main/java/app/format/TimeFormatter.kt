/*
 * Turns a seconds count into minutes:seconds text, e.g. 125.5 gives "2:05".
 */
package app.format

object TimeFormatter {
    @JvmStatic
    fun formatSeconds(seconds: Float): String {
        val minutes = (seconds / 60).toInt()
        val secs = (seconds % 60).toInt()
        return String.format("%d:%02d", minutes, secs)
    }
}
