package app.ui.util

import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.roundToInt

/** Sizes of the app's sheets and lists. */
object DimensionUtil {
    /** [dp] density-independent pixels in pixels of this screen, rounded. */
    @JvmStatic
    fun dp(dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).roundToInt()
}
