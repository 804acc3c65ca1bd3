/*
 * Shows a Material bottom sheet dialog that draws edge to edge under the system bars. onCreate
 * sizes the window to the full screen, marks it not focusable and stops the decor from fitting
 * system windows. onAttachedToWindow then applies the optional bar colors, calls
 * SystemUiUtils.immersiveMode and installs an insets listener on the decor view. After that it
 * clears the not-focusable flag, so the window can take focus only once this setup has run.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cylerex.lib.language.util.SystemUiUtils

/**
 * BottomSheetDialog 沉浸式页面样式
 */
open class ImmersiveBottomSheetDialog(
    context: Context,
    theme: Int,
    val statusBarColor: Int?,
    val navigationBarColor: Int?,
) : BottomSheetDialog(
    context, theme
) {

    /**
     * Sets a negative bottom margin equal to the system bar bottom inset, so a 48 px navigation
     * bar gives bottomMargin -48 and the sheet extends down into the bar area. Returning CONSUMED
     * stops the insets from being passed to the decor's child views.
     */
    private fun applyBottomInsets(bottomSheet: View, anchor: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val p = bottomSheet.layoutParams as ViewGroup.MarginLayoutParams
        p.bottomMargin = -inset.bottom
        bottomSheet.layoutParams = p
        return WindowInsetsCompat.CONSUMED // 需要再传给子 View 就 return insets
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            WindowCompat.setDecorFitsSystemWindows(this, false) // 关闭体统插入和消费
        }
    }

    final override fun onAttachedToWindow() {
        // Both colors are passed to ContextCompat.getColor, so they are color resource ids, not
        // ARGB values. A null id leaves that bar's color unchanged.
        statusBarColor?.let {
            window?.apply {
                setStatusBarColor(ContextCompat.getColor(context, it))
            }
        }
        navigationBarColor?.let {
            window?.apply { setNavigationBarColor(ContextCompat.getColor(this@ImmersiveBottomSheetDialog.context, it)) }
        }
        window?.let { SystemUiUtils.immersiveMode(it) }
        // Throws if the dialog's content has no view with the design_bottom_sheet id.
        val bottomSheet =
            findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: throw IllegalStateException("bottom sheet design not found")

        window?.decorView?.let { decor ->
            ViewCompat.setOnApplyWindowInsetsListener(decor) { v, insets -> applyBottomInsets(bottomSheet, v, insets) }
        }
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
