@file:JvmName("ColorHelpers")

package helpers

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import app.support.ThemeColors

/** The colour that theme attribute [attr] resolves to in this context's current theme; 0 without a context. */
@ColorInt
fun Context?.getDynamicAttributeColor(@AttrRes attr: Int): Int = ThemeColors.getColor(this, attr)
