@file:JvmName("ThemeColorUtils")

package app.utils

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import app.support.ThemeColors

/** The theme's primary colour (colorPrimary) in [context]. */
@ColorInt
fun getPrimaryColor(context: Context?): Int = ThemeColors.getColor(context, androidx.appcompat.R.attr.colorPrimary)

/** The colour of an alert's button text, from theme attribute [attr] in [context]. */
@ColorInt
fun getAlertTextColor(context: Context?, @AttrRes attr: Int): Int = ThemeColors.getColor(context, attr)
