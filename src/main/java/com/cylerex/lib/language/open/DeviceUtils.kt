package com.cylerex.lib.language.open

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build

fun isDarkTheme(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/** Whether the device runs HiOS, which its build's display id names; elsewhere the xos look is used. */
fun isHiOs(): Boolean = Build.DISPLAY?.contains("hios", ignoreCase = true) == true

fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

fun statusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
