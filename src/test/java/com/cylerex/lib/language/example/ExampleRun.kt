package com.cylerex.lib.language.example

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerex.lib.language.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the example under Robolectric and prints what the open sheet shows: the two tabs and the
 * rows in order, the checked one marked. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ExampleRun {
    @Test
    fun showPicker() {
        Robolectric.setupActivity(ExampleActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        fun text(id: Int) = sheet.requireViewById<TextView>(id).text
        // The active tab, the one with a background, in brackets.
        fun tab(tab: Int, label: Int, name: Int) = "${text(label)}: ${text(name)}"
            .let { if (sheet.requireViewById<View>(tab).background != null) "[$it]" else it }
        println(tab(R.id.src_tab, R.id.src_tab_text, R.id.src_lang_text) + "  " + tab(R.id.dst_tab, R.id.dst_tab_text, R.id.dst_lang_text))
        val list = sheet.requireViewById<RecyclerView>(R.id.list_view)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val check = row.findViewById<CheckBox>(R.id.check_box)
            val name = row.findViewById<TextView>(R.id.name_text)?.text ?: (row as TextView).text
            println(if (check == null) name else "  ${if (check.isChecked) "(x)" else "( )"} $name")
        }
    }
}
