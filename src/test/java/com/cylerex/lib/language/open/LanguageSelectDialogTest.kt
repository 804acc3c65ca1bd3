/*
 * Tests the picker sheet end to end under Robolectric. Each test starts from the example activity,
 * which has already shown the sheet. The tests read the latest dialog's views, tap rows, switch
 * tabs, type into the search field and touch the letter index. They check both what the sheet
 * shows and what the shared view model ends up holding. Helpers look views up in whichever dialog
 * was shown last, so after reopen they see the new sheet. Most actions idle the main looper
 * afterwards, so posted work has run before the assertions.
 */
package com.cylerex.lib.language.open

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.cylerex.lib.language.R
import com.cylerex.lib.language.example.ExampleActivity
import com.cylerex.lib.language.example.ExampleActivity.Companion.LANGUAGES
import com.transsion.widgetslib.view.letter.LetterSelectorLayout
import com.transsion.widgetslib.widget.SearchBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Drives the picker as the example opens it: English is the source, French the target. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class LanguageSelectDialogTest {
    /**
     * Setting up the activity runs its onCreate, which shows the picker on the source side, so
     * every test begins with an open sheet.
     */
    private val activity = Robolectric.setupActivity(ExampleActivity::class.java)
    private val viewModel = activity.viewModel
    /**
     * This is a getter, not a stored value, so after reopen it returns the newer dialog.
     */
    private val sheet: Dialog get() = ShadowDialog.getLatestDialog()

    /**
     * idleFor advances the main looper's clock, so posts delayed up to millis also run. With 0,
     * only work already due runs.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    private fun <T : View> view(id: Int): T = sheet.requireViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private val list get() = view<RecyclerView>(R.id.list_view)
    private val letters get() = view<LetterSelectorLayout>(R.id.letter_selector)
    private val search get() = view<SearchBar>(R.id.search_bar).getChildAt(0) as EditText

    /** The rows laid out, in order; a checked row in brackets. */
    private fun rowViews() = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * A row counts as a language row when it has name_text; otherwise the row itself is read as a
     * header TextView. A checked box puts the name in brackets, for example [English].
     */
    private fun rows(): List<String> = rowViews().map { row ->
        val name = (row.findViewById<TextView>(R.id.name_text) ?: row as TextView).text.toString()
        if (row.findViewById<CheckBox>(R.id.check_box)?.isChecked == true) "[$name]" else name
    }

    private fun firstRow() = rows().first()

    private fun tap(name: String) {
        // This matches only laid-out rows that have name_text, so a header never matches and a row
        // scrolled off screen cannot be tapped.
        rowViews().first { it.findViewById<TextView>(R.id.name_text)?.text == name }.performClick()
        idle()
    }

    private fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * Back is sent as a down event and then an up event through the dialog.
     */
    private fun pressBack() {
        sheet.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        sheet.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    /**
     * Draws the index onto an offscreen bitmap and reads back, from the canvas shadow, every text
     * draw call in drawing order.
     */
    private fun drawnLetters(): List<ShadowCanvas.TextHistoryEvent> {
        val canvas = Canvas(Bitmap.createBitmap(letters.width, letters.height, Bitmap.Config.ARGB_8888))
        letters.draw(canvas)
        val shadow = shadowOf(canvas)
        return (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it) }
    }

    /** The letters the index draws, the marked one in brackets. */
    private fun index() = drawnLetters().map { if (it.paint.color == Color.GRAY) "${it.text}" else "[${it.text}]" }

    private fun touchLetter(letter: String, action: Int) {
        // The touch aims 2 px above the letter's baseline. Rows are 1.5 text sizes tall and the
        // baseline sits at 0.75 of a row, so y minus 2 still maps back to that letter's index.
        val y = drawnLetters().first { it.text == letter }.y - 2
        val now = SystemClock.uptimeMillis()
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, action, letters.width / 2f, y, 0))
        idle()
    }

    /**
     * Dismisses the example's picker and shows a fresh one on the same view model, so history and
     * confirmed picks carry over.
     */
    private fun reopen(isSelectLeft: Boolean = true) {
        activity.picker.dismiss()
        LanguageSelectDialog().show(activity, viewModel, isSelectLeft)
        idle()
    }

    @Test
    fun opensOnTheSourceSide() {
        assertTrue(view<View>(R.id.tab_row).isShown)
        assertEquals("English", text(R.id.src_lang_text))
        assertEquals("French", text(R.id.dst_lang_text))
        assertNotNull(view<View>(R.id.src_tab).background)
        assertNull(view<View>(R.id.dst_tab).background)
        // French, the target, is left out together with its F header. English, the source, is
        // checked. The index holds only the letters that have rows, with the first one marked.
        assertEquals(
            listOf("A", "Arabic", "C", "Chinese", "D", "Dutch", "E", "[English]", "G", "German", "Greek",
                "H", "Hindi", "I", "Italian", "J", "Japanese", "S", "Spanish", "Swahili"),
            rows()
        )
        assertEquals(listOf("[A]", "C", "D", "E", "G", "H", "I", "J", "S"), index())

        // Showing the same picker again while it is up does not add a second dialog.
        activity.picker.show(activity, viewModel, false)
        idle()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun opensOnTheTargetSide() {
        reopen(isSelectLeft = false)
        assertNull(view<View>(R.id.src_tab).background)
        assertNotNull(view<View>(R.id.dst_tab).background)
        // This is the mirror of the source side: English and its E header are gone, French is
        // checked, and F appears in the index.
        assertFalse("English" in rows())
        assertTrue("[French]" in rows())
        assertEquals(listOf("[A]", "C", "D", "F", "G", "H", "I", "J", "S"), index())
    }

    @Test
    fun tappingARowPicksIt() {
        tap("German")
        // Exactly one row is checked after the tap. The source label follows it before any
        // confirm, and the index marks G.
        assertEquals(listOf("German"), rows().filter { it.startsWith("[") }.map { it.trim('[', ']') })
        assertEquals("German", text(R.id.src_lang_text))
        assertTrue("[G]" in index())
    }

    @Test
    @Config(qualifiers = "h470dp")
    fun switchingTabsShowsTheOtherSide() {
        // On this short screen the target tab opens scrolled to its checked row, French. Arabic,
        // now the source, is left out of it.
        tap("Arabic")
        click(R.id.dst_tab)
        assertEquals("[French]", firstRow())
        // Arabic, the source now, was alone under A; English is back under E.
        assertEquals(listOf("C", "D", "E", "[F]", "G", "H", "I", "J", "S"), index())

        click(R.id.src_tab)
        // Back on the source tab, the list is scrolled to the pick made before the switch.
        assertEquals("[Arabic]", firstRow())
    }

    @Test
    fun searchFiltersTheRows() {
        // Focusing the search hides the tab row. Matching ignores case, so eN leaves only English,
        // because French is left out on this side. The letter index hides while results show.
        search.requestFocus()
        assertEquals(View.GONE, view<View>(R.id.tab_row).visibility)
        search.setText("eN")
        idle()
        assertEquals(listOf("[English]"), rows())
        assertFalse(letters.isShown)

        search.setText("xyz")
        idle()
        assertEquals(View.VISIBLE, view<View>(R.id.empty_view).visibility)
        val animation = view<LottieAnimationView>(R.id.empty_animation)
        assertTrue(animation.isShown)
        // Waits up to 100 tries of 20 ms, about 2 s of real time, for the animation's composition
        // to load, idling the looper between tries.
        repeat(100) { if (animation.composition == null) Thread.sleep(20).also { idle() } }
        assertNotNull(animation.composition)

        // Back during a search ends the search instead of closing the sheet. The tabs return, the
        // empty view goes, and all 20 rows are listed again.
        pressBack()
        assertTrue(sheet.isShowing)
        assertEquals(View.VISIBLE, view<View>(R.id.tab_row).visibility)
        assertEquals(View.GONE, view<View>(R.id.empty_view).visibility)
        assertEquals(20, rows().size)
        assertTrue(letters.isShown)

        search.requestFocus()
        // The clear button also ends the search and brings the tab row back.
        click(R.id.clear_search_button)
        assertEquals(View.VISIBLE, view<View>(R.id.tab_row).visibility)

        search.setText("ger")
        idle()
        // Tapping a search result picks it and returns to the full 20-row list with the tabs.
        tap("German")
        assertEquals(View.VISIBLE, view<View>(R.id.tab_row).visibility)
        assertEquals(20, rows().size)
    }

    @Test
    @Config(qualifiers = "h470dp")
    fun letterIndexJumpsTheList() {
        // LANGUAGES[5] becomes the source, which gives the source side a history and so a heart
        // header to jump to.
        viewModel.updateSourceLanguage(LANGUAGES[5])
        reopen()
        touchLetter("H", MotionEvent.ACTION_DOWN)
        assertEquals("H", firstRow())
        touchLetter("\u2661", MotionEvent.ACTION_MOVE)
        assertEquals("\u2661", firstRow())
        touchLetter("\u2661", MotionEvent.ACTION_UP)
        // Waits 600 ms after lifting the finger, so delayed work from the touch has run before the
        // manual scroll.
        idle(600)

        // With the history pair first, position 8 is the E header: heart, German, A, Arabic, C,
        // Chinese, D, Dutch, E. Putting it at the top makes the index mark E.
        list.scrollToPosition(8)
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(8, 0)
        idle()
        assertEquals("E", firstRow())
        assertTrue("[E]" in index())
    }

    @Test
    fun confirmAppliesThePicks() {
        tap("German")
        // Confirm closes the sheet and stores the source pick. The untouched target stays French.
        click(R.id.confirm_button)
        assertFalse(sheet.isShowing)
        assertEquals("German", viewModel.sourceName())
        assertEquals("French", viewModel.targetName())

        // German now heads the source history, so the source list starts with the heart header and
        // the checked German copy. The target side has no history and starts at A.
        reopen()
        assertEquals(listOf("\u2661", "[German]", "A"), rows().take(3))
        reopen(isSelectLeft = false)
        assertEquals("A", firstRow())
    }

    @Test
    fun closingAppliesNothing() {
        // With the search focused but empty, Back closes the sheet and hides the keyboard. The
        // tapped German is not applied, and English stays the source.
        val imm = activity.getSystemService(InputMethodManager::class.java)!!
        tap("German")
        search.requestFocus()
        imm.showSoftInput(search, 0)
        pressBack()
        assertFalse(sheet.isShowing)
        assertFalse(shadowOf(imm).isSoftInputVisible)
        assertEquals("English", viewModel.sourceName())

        Thread.sleep(1000)
        // The same picker shows English checked again, so the unconfirmed tap left no trace.
        activity.picker.show(activity, viewModel)
        idle()
        assertTrue(sheet.isShowing)
        assertTrue("[English]" in rows())
        click(R.id.dst_tab)
        // Clearing the log first lets the count show that one tap logs exactly one onItemClick
        // line.
        ShadowLog.clear()
        tap("Spanish")
        assertEquals(1, ShadowLog.getLogsForTag("LanguageSelectDialog").count { it.msg.startsWith("onItemClick") })
        click(R.id.confirm_button)
        assertEquals("English", viewModel.sourceName())
        assertEquals("Spanish", viewModel.targetName())
    }

    @Test
    fun sheetFillsTheScreenUnderTheBars() {
        val window = sheet.window!!
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.attributes.width)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.attributes.height)
        assertEquals(Color.TRANSPARENT, window.statusBarColor)
        assertEquals(ContextCompat.getColor(activity, R.color.ld_color_bottom_dialog), window.navigationBarColor)
        // Given a 48 px bottom system-bar inset, the bottom sheet gets a bottom margin of -48.
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build()
        ViewCompat.dispatchApplyWindowInsets(window.decorView, insets)
        val bottomSheet = view<View>(com.google.android.material.R.id.design_bottom_sheet)
        assertEquals(-48, (bottomSheet.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
    }

    @Test
    fun searchNeverMatchesHistoryOrLeftOutRows() {
        // English is already the source; this puts it into the history. Searching EN still lists
        // one English row, so neither the history copy nor French, the left-out target, matches.
        viewModel.updateSourceLanguage(LANGUAGES[3])
        reopen()
        search.setText("EN")
        idle()
        assertEquals(listOf("[English]"), rows())
    }

    @Test
    fun aTapChecksEveryRowOfThatLanguage() {
        // German and then English go into the source history, English first. The tap lands on
        // German's history copy, yet its row under G is checked too.
        viewModel.updateSourceLanguage(LANGUAGES[5])
        viewModel.updateSourceLanguage(LANGUAGES[3])
        reopen()
        tap("German")
        assertEquals(listOf("[German]", "[German]"), rows().filter { it.startsWith("[") })
    }
}
