@file:JvmName("ContextExtensions")

package extensions

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import app.support.ThemeColors

/** The colour that theme attribute [attr] resolves to in this context's theme; 0 without a context. */
@ColorInt
fun Context?.getAttributeColor(@AttrRes attr: Int): Int = ThemeColors.getColor(this, attr)
