package com.cylerex.lib.language.util

import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat

object SystemUiUtils {
    /** Lets the window draw behind the system bars, which stay shown with the colours set on it. */
    fun immersiveMode(window: Window) {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
