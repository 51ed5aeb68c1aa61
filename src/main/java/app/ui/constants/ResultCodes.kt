/*
 * The companion holds internal codes 7 and 20 and a private default, 1.
 */
package app.ui.constants

abstract class ResultCodes {
    companion object {
        internal val codes = setOf(7, 20)
        private val defaultCode = 1
    }
}
