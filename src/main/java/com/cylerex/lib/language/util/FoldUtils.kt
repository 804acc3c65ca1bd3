package com.cylerex.lib.language.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object FoldUtils {
    /** The Activity under any chain of ContextWrappers, or null when there is none. */
    fun getActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    fun isTabletType(activity: Activity): Boolean =
        activity.resources.configuration.smallestScreenWidthDp >= 600

    /** The windowing mode is not public API; the configuration prints it. */
    fun isFreeformMode(context: Context): Boolean =
        context.resources.configuration.toString().contains("mWindowingMode=freeform")
}
