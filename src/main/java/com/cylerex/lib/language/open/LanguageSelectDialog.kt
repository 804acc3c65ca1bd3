/*
 * Shows a bottom-sheet dialog for picking a source and a target language. Two tabs switch one
 * shared list adapter between a source list and a target list; a search bar filters that adapter
 * and a letter index scrolls it. The class is its own LifecycleOwner: showImpl builds and shows
 * the dialog, fills the lists, then moves its registry to RESUMED so the view model's item-click
 * LiveData reaches onItemClick, and onDismiss moves it back to STOPPED and drops that observer.
 * Row clicks only record picks in selectedSrc and selectedDst, and the view model is updated from
 * them only when the confirm button is pressed. Letter touches reach the list through a
 * main-looper Handler, and a flag stops list scrolling from moving the index highlight while a
 * letter is held.
 */
package com.cylerex.lib.language.open

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cylerex.lib.language.R
import com.cylerex.lib.language.bean.LanguageInfo
import com.cylerex.lib.language.util.FoldUtils
import com.cylerex.lib.language.viewModel.Event
import com.cylerex.lib.language.viewModel.LDLanguageViewModel
import com.transsion.widgetslib.view.letter.LetterSelectorLayout.LetterSelectorConfig
import com.transsion.widgetslib.view.letter.LetterSelectorLayout.LetterSelectorConfig.LetterSelectorListener
import com.transsion.widgetslib.widget.SearchBar
import app.dialog.KeyboardDismissDialog
import app.dialog.LanguageAdapter
import app.dialog.LanguageItem
import databinding.LanguageListBinding

/**
 * An instance can be shown again after dismissal; each show rebuilds the binding, the adapters and
 * the dialog, and clears the picks.
 */
internal class LanguageSelectDialog : LifecycleOwner {
    /**
     * Set only inside showImpl, so dismiss() before any show does nothing.
     */
    private var dialog: KeyboardDismissDialog? = null
    /**
     * Assigned at the start of showImpl; onDismiss and the tab and confirm handlers read it, so
     * none of them may run before a show.
     */
    private lateinit var viewModelLD: LDLanguageViewModel

    private lateinit var binding: LanguageListBinding
    private lateinit var adapter: LanguageAdapter
    /**
     * Picks made in the current session. They stay null for a side whose list was not clicked, and
     * the confirm button then leaves that side of the view model unchanged.
     */
    private var selectedSrc: LanguageInfo? = null
    private var selectedDst: LanguageInfo? = null
    /**
     * Shallow copies of the view model's source and target rows: the lists are new, but the
     * LanguageItem objects whose flags initSelected sets are the ones the view model returned.
     */
    private var srcLanguageItemList: MutableList<LanguageItem>? = null
    private var dstLanguageItemList: MutableList<LanguageItem>? = null
    /**
     * Created in initLangSelectorLayout; every use goes through ?., so calls made before then are
     * skipped.
     */
    private var mLangConfig: LetterSelectorConfig? = null
    private var mLangSelectorListener: LetterSelectorListener? = null
    /**
     * Bound to the main looper, so scrolls triggered by its messages run on the UI thread.
     */
    private val mLetterMoveHandler by lazy {
        LetterMoveHandler(Looper.getMainLooper())
    }

    /**
     * Kept as a single instance so that onDismiss can remove exactly this observer.
     */
    private val itemClickObserver = Observer { event: Event<LanguageItem?> ->
        onItemClick(viewModelLD, event)
    }

    /**
     * False while a letter is held, so the scroll listener does not overwrite the touched letter;
     * the delayed empty message in handleMessageImpl sets it back to true.
     */
    private var mNeedUpdateIndicator = true
    /**
     * True only between a DOWN and an UP or CANCEL on touchInterceptView; the sheet callback
     * cancels any drag that starts while it is false.
     */
    internal var isCanDrag = false

    private val mLifecycleRegistry: LifecycleRegistry

    private var isDark = false
    private var isHiOs = false
    private var mLastClickTime: Long? = null

    /**
     * Example: with the last accepted show at t=0 ms, a call at 600 ms counts as a double click
     * and one at 1200 ms does not; a first call, with no time recorded yet, never does.
     */
    private val isDoubleClick: Boolean
        get() = if (mLastClickTime == null) {
            false
        } else System.currentTimeMillis() - mLastClickTime!! < MIN_CLICK_INTERVAL_MS

    /**
     * The registry starts INITIALIZED; only showImpl and onDismiss move it.
     */
    init {
        mLifecycleRegistry = LifecycleRegistry(this)
    }

    override val lifecycle: Lifecycle
        get() = mLifecycleRegistry

    /**
     * The order of steps matters. dialog must be assigned before initSearchBar sets its key
     * listener, and initData must set the list's LinearLayoutManager before scrollToPosition casts
     * it. The lifecycle reaches STARTED only after initData has attached the observer, so clicks
     * arrive once the lists exist.
     */
    private fun showImpl(context: Context, viewModelLD: LDLanguageViewModel, isSelectLeft: Boolean = true) {
        this.viewModelLD = viewModelLD

        isDark = isDarkTheme(context)
        isHiOs = isHiOs()

        val keyboardDismissDialog =
            KeyboardDismissDialog(
                context,
                R.style.LDLanguageDialog,
                android.R.color.transparent,
                R.color.ld_color_bottom_dialog
            )
        val inflater = LayoutInflater.from(context)
        // A fresh binding is inflated on every show, so no views or listeners from an earlier
        // dialog carry over.
        binding = DataBindingUtil.inflate(inflater, R.layout.ld_show_lang_list, null, false)
        binding.viewModel = viewModelLD

        binding.tabBackground.setBackgroundResource(if (isHiOs) R.drawable.ld_dialog_tab_bg_hios else R.drawable.ld_dialog_tab_bg_xos)
        // Screen height minus whatever part of 92 dp exceeds the status bar, never minus a
        // negative amount. Example: with a 2400 px screen, dp2px(92f) at 276 and a status bar of
        // 80, the sheet is 2400 - 196 = 2204 px.
        val sheetHeight =
            (getScreenHeight(context) - (dp2px(92f) - statusBarHeight(context)).coerceAtLeast(0f)).toInt()

        val bottomSheetBehavior: BottomSheetBehavior<*> = keyboardDismissDialog.behavior

        val root: View = binding.root
        // Full width at the sheet height; on tablets the root also gets horizontal margins and is
        // pinned to the parent's bottom.
        val rootLayoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight)

        val activity = FoldUtils.getActivity(keyboardDismissDialog.context)
        if (activity != null && FoldUtils.isTabletType(activity)) {
            val margin = context.resources.getDimension(R.dimen.ld_dialog_margin_hor).toInt()
            rootLayoutParams.setMargins(margin, 0, margin, 0)
            rootLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        keyboardDismissDialog.setContentView(root, rootLayoutParams)
        // With peekHeight equal to the sheet height, collapsed shows the sheet at full height, so
        // forcing COLLAPSED below cancels a drag without shrinking anything. skipCollapsed, per
        // the library, skips the collapsed state when an expanded sheet is hidden.
        bottomSheetBehavior.peekHeight = sheetHeight
        bottomSheetBehavior.setMaxWidth(sheetHeight)
        bottomSheetBehavior.skipCollapsed = true

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A sheet swiped away closes the dialog; a drag that did not start on
                // touchInterceptView is set back to COLLAPSED.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    keyboardDismissDialog.dismiss()
                } else if (!isCanDrag && newState == BottomSheetBehavior.STATE_DRAGGING) {
                    keyboardDismissDialog.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        keyboardDismissDialog.setCanceledOnTouchOutside(true)
        keyboardDismissDialog.setDismissWithAnimation(true)
        // The dismiss listener fires however the dialog closes (outside touch, back, swipe or
        // confirm), so the lifecycle and observer cleanup always run.
        keyboardDismissDialog.setOnDismissListener { onDismiss() }
        // A new dialog starts with drags blocked until a touch lands on touchInterceptView.
        isCanDrag = false
        setTouchHook()
        adjustForFreeformMode(context, binding.letterSelector)
        keyboardDismissDialog.show()

        dialog = keyboardDismissDialog
        initData(context, viewModelLD, isSelectLeft)
        initSearchBar(context)

        // Moving to STARTED makes the observer attached in initData active.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

        // Opening always starts at the top of the list; only tab clicks scroll to the selected
        // row.
        scrollToPosition(0)
    }

    /**
     * Acts only in freeform mode, where it raises the letter index by a library bottom padding;
     * the cast assumes the index's parent gives margin layout params.
     */
    private fun adjustForFreeformMode(context: Context, view: View) {
        if (!FoldUtils.isFreeformMode(context)) {
            return
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = context.resources.getDimensionPixelOffset(
            com.transsion.widgetslib.R.dimen.os_dialog_message_padding_bottom
        )
        view.layoutParams = layoutParams
    }

    /**
     * The listener returns true for every event, so touchInterceptView consumes all of its touches
     * itself and serves only as the drag handle.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchHook() {
        binding.touchInterceptView.setOnTouchListener { _: View?, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isCanDrag = true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isCanDrag = false
                }

                else -> {}
            }
            true
        }
    }

    /**
     * Stops at STOPPED and never reaches DESTROYED, so a later show can move the same registry
     * back to RESUMED; removing the observer keeps a dismissed dialog from handling clicks.
     */
    private fun onDismiss() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)

        viewModelLD.itemLanguageSelectedLiveData.removeObserver(itemClickObserver)
    }

    /**
     * Needs binding and adapter from initData and dialog already assigned.
     */
    private fun initSearchBar(context: Context) {
        val searchBar = binding.searchBar
        searchBar.setHint(context.resources.getString(R.string.ld_lang_search_bar_hint))
        // Ending the search clears the query through the search bar, which fires onSearchEnd.
        binding.clearSearchButton.setOnClickListener { searchBar.endSearch() }
        searchBar.setOnStateChangeListener(object : SearchBar.OnStateChangeListener {
            override fun onSearchStart() {
                // While a search is open the tab row is hidden, so the shown list's side cannot
                // change until the search ends.
                binding.tabRow.visibility = View.GONE
                binding.clearSearchButton.visibility = View.VISIBLE
                Log.v("Hi-Lang", "onSearchStart:")
            }

            override fun onSearchEnd() {
                binding.tabRow.visibility = View.VISIBLE
                binding.clearSearchButton.visibility = View.GONE
                // Ending a search brings back the full list, so any empty-result animation is
                // stopped and hidden.
                hideEmptyView()
                Log.v("Hi-Lang", "onSearchEnd:")
            }
        })
        searchBar.setTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                searchImpl(s.toString())
            }
        })

        // Back pressed while a query is active ends the search and is consumed; otherwise the
        // listener returns false and the dialog handles back as usual.
        dialog?.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            if (isSearchMode() && keyCode == KeyEvent.KEYCODE_BACK) {
                searchBar.endSearch()
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
    }

    /**
     * True only for a non-null, non-empty query; an open search bar with no text does not count.
     */
    private fun isSearchMode(): Boolean {
        return adapter.currentQuery()?.isNotEmpty() == true
    }

    /**
     * Runs on every text change. It filters the adapter, shows the empty animation when no rows
     * are left, and hides the letter index while a query is active; letter touches are ignored in
     * that state as well.
     */
    private fun searchImpl(name: String) {
        if (name.length > 0) {
            binding.clearSearchButton.visibility = View.GONE
        } else {
            binding.clearSearchButton.visibility = View.VISIBLE
        }
        adapter.setQuery(name)
        if (adapter.itemCount == 0) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
        binding.letterSelector.setShowSelector(!isSearchMode())
        binding.letterSelector.invalidate()
    }

    private fun hideEmptyView() {
        binding.emptyView.visibility = View.GONE
        // The animation loops forever, so it is paused and not just hidden.
        val emptyAnimation = binding.emptyAnimation
        emptyAnimation.pauseAnimation()
        emptyAnimation.visibility = View.GONE
    }

    /**
     * Picks one of four asset folders from isHiOs and isDark; for example, isHiOs false with
     * isDark true loads ldEmpty/xos_city_dark/data.json and its images folder, and loops it until
     * hideEmptyView pauses it.
     */
    private fun showEmptyView() {
        binding.emptyView.visibility = View.VISIBLE
        val emptyAnimation = binding.emptyAnimation
        emptyAnimation.visibility = View.VISIBLE
        val dirName: String
        if (isHiOs) {
            dirName = if (isDark) "hios_city_dark" else "hios_city_normal"
        } else {
            dirName = if (isDark) "xos_city_dark" else "xos_city_normal"
        }
        emptyAnimation.imageAssetsFolder = "ldEmpty/$dirName/images"
        emptyAnimation.setAnimation("ldEmpty/$dirName/data.json")
        emptyAnimation.repeatCount = LottieDrawable.INFINITE
        emptyAnimation.playAnimation()
    }

    private fun initData(
        context: Context,
        viewModelLD: LDLanguageViewModel,
        isSelectLeft: Boolean = true
    ) {
        // A reused instance starts with no picks, so a closed session's pick is not applied later.
        selectedSrc = null
        selectedDst = null
        // The ArrayList copies are taken before initSelected, so the flags it sets are on the
        // copied lists' items.
        srcLanguageItemList = ArrayList(viewModelLD.languageSelectList(true))
        dstLanguageItemList = ArrayList(viewModelLD.languageSelectList(false))

        // With source English and target French, the source list marks English selected and French
        // excluded, and the target list does the reverse, so each list excludes the language
        // chosen on the other side.
        initSelected(
            srcLanguageItemList,
            viewModelLD.sourceName(),
            viewModelLD.targetName()
        )
        initSelected(
            dstLanguageItemList,
            viewModelLD.targetName(),
            viewModelLD.sourceName()
        )

        // Both adapters start on the opened side's list; only the second one, on listView, is kept
        // in adapter, and the tabs, search and clicks all go through it.
        val langItemList = if (isSelectLeft) srcLanguageItemList else dstLanguageItemList
        val searchAdapter: LanguageAdapter = LanguageAdapter(langItemList, viewModelLD)
        binding.searchListView.layoutManager = LinearLayoutManager(context)
        binding.searchListView.adapter = searchAdapter

        val adapter: LanguageAdapter = LanguageAdapter(langItemList, viewModelLD)
        binding.listView.layoutManager = LinearLayoutManager(context)
        binding.listView.adapter = adapter
        // The scroll listener API exists only from API 23, so on older devices the letter index is
        // not synced with scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.listView.setOnScrollChangeListener(onScrollChangeListener())
        }

        // Drops every observer this owner left from an earlier show, so itemClickObserver is the
        // only one attached for it.
        viewModelLD.itemLanguageSelectedLiveData.removeObservers(this)
        viewModelLD.itemLanguageSelectedLiveData.observe(this, itemClickObserver)
        this.adapter = adapter

        initLangSelectorLayout(context)
        // The index starts with no highlighted letter.
        resetLangLetters(langItemList, null)
        initTab(isSelectLeft)
        // Applies only picks made in this session, then closes the dialog, which runs onDismiss.
        binding.confirmButton.setOnClickListener {
            selectedSrc?.let { viewModelLD.updateSourceLanguage(it) }
            selectedDst?.let { viewModelLD.updateTargetLanguage(it) }
            dismiss()
        }
    }

    /**
     * isSelected and isExcluded are reset on every item first. Items without a LanguageInfo or
     * with an empty name stay not excluded and are never selected.
     */
    private fun initSelected(
        list: MutableList<LanguageItem>?,
        value: String?,
        excludeName: String?
    ) {
        if (list == null) {
            return
        }
        for (item in list) {
            item.isSelected = false
            item.isExcluded = false
            val info = item.data as? LanguageInfo
            if (info == null || info.name.isNullOrEmpty()) {
                continue
            }
            // Names are compared exactly, so a name that differs in case or spacing stays
            // unselected.
            if (value == info.name) {
                item.isSelected = true
            }
            item.isExcluded = excludeName == info.name
        }
    }

    /**
     * Handles a row click from the view model's LiveData. It marks only the rows with the clicked
     * code as selected, records the pick for the side whose tab is active, shows its name on that
     * tab, highlights its letter, redraws the list and leaves search mode.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun onItemClick(
        viewModelLD: LDLanguageViewModel,
        event: Event<LanguageItem?>?
    ) {
        if (event == null) {
            return
        }

        // A null from contentIfNotHandled ends handling before any row or pick changes.
        val item = event.contentIfNotHandled ?: return
        Log.v(TAG, "onItemClick:" + item.letter)

        val items = adapter.items
        if (items != null) {
            for (row in items) {
                // Rows are matched by LanguageInfo.code; every other row, language or not, is
                // deselected, so after the loop only rows sharing the clicked code are selected.
                if (row.data is LanguageInfo && item.data is LanguageInfo && row.data.code == item.data.code) {
                    if (!row.isSelected) {
                        row.isSelected = true
                    }
                } else {
                    row.isSelected = false
                }
            }
        }
        if (item.data is LanguageInfo) {
            // The side is read from the tab backgrounds, so the background changes in initTab
            // decide where the pick goes.
            if (isSrcTabSelected()) {
                selectedSrc = item.data
                binding.srcLangText.text = item.data.name
            } else {
                selectedDst = item.data
                binding.dstLangText.text = item.data.name
            }
            val letter = item.letter
            if (letter != null) {
                mLangConfig?.setSelectorSelectedLetter(letter)
            }

        }
        // Selection flags can change on many rows at once, so the whole list is redrawn.
        adapter.notifyDataSetChanged()

        // A pick made from search results closes the search, which restores the tab row and the
        // full list.
        if (isSearchMode()) {
            binding.searchBar.endSearch()
        }
    }

    /**
     * Relies on initTab and the tab handlers setting the inactive tab's background to null and
     * giving the active tab a drawable.
     */
    private fun isSrcTabSelected(): Boolean {
        return binding.srcTab.background != null
    }

    /**
     * Styles the opened side's tab as active and installs click handlers that switch the shared
     * adapter between the two lists.
     */
    private fun initTab(isSelectLeft: Boolean) {
        val dstColor: Int
        val srcColor: Int
        if (isSelectLeft) {
            binding.dstTab.background = null
            binding.srcTab.setBackgroundResource(if (isHiOs) R.drawable.ld_dialog_src_bg_hios else R.drawable.ld_dialog_src_bg_xos)
            srcColor = ContextCompat.getColor(
                binding.root.context,
                R.color.ld_dialog_tab_txt_color_selected
            )
            binding.srcTabText.setTextColor(srcColor)
            binding.srcLangText.setTextColor(srcColor)
            dstColor = ContextCompat.getColor(binding.root.context, R.color.ld_dialog_tab_txt_color_normal)
            binding.dstTabText.setTextColor(dstColor)
        } else {
            binding.dstTab.setBackgroundResource(if (isHiOs) R.drawable.ld_dialog_dst_bg_hios else R.drawable.ld_dialog_dst_bg_xos)
            binding.srcTab.background = null
            srcColor = ContextCompat.getColor(binding.root.context, R.color.ld_dialog_tab_txt_color_normal)
            binding.srcTabText.setTextColor(srcColor)
            binding.srcLangText.setTextColor(srcColor)
            dstColor = ContextCompat.getColor(
                binding.root.context,
                R.color.ld_dialog_tab_txt_color_selected
            )
            binding.dstTabText.setTextColor(dstColor)
        }
        // Set after the branches because dstLangText takes dstColor on both paths.
        binding.dstLangText.setTextColor(dstColor)

        // The background and colors change first, so isSrcTabSelected reports the source side for
        // any later row click.
        binding.srcTab.setOnClickListener {
            binding.dstTab.background = null
            binding.srcTab.setBackgroundResource(if (isHiOs) R.drawable.ld_dialog_src_bg_hios else R.drawable.ld_dialog_src_bg_xos)
            val srcTextColor = ContextCompat.getColor(
                binding.root.context,
                R.color.ld_dialog_tab_txt_color_selected
            )
            binding.srcTabText.setTextColor(srcTextColor)
            binding.srcLangText.setTextColor(srcTextColor)

            val dstTextColor =
                ContextCompat.getColor(binding.root.context, R.color.ld_dialog_tab_txt_color_normal)
            binding.dstTabText.setTextColor(dstTextColor)
            binding.dstLangText.setTextColor(dstTextColor)

            // The other side's shown name is passed, falling back to the view model when the text
            // is null. The index is taken after the adapter switches lists, so it counts the rows
            // that list now hides.
            adapter.updateItems(
                srcLanguageItemList,
                if (binding.dstLangText.text != null) binding.dstLangText.text.toString() else viewModelLD.targetName()
            )
            // Scrolls to the selected row and highlights its letter; with no selected row the
            // index is 0, the top of the list.
            val selectIndex = getSelectedIndex(srcLanguageItemList)
            scrollToPosition(selectIndex)
            resetLangLetters(
                srcLanguageItemList,
                adapter.itemAt(selectIndex)?.letter
            )
        }

        // Mirror of the source handler: it shows the target list and excludes the name currently
        // shown on the source tab.
        binding.dstTab.setOnClickListener {
            binding.dstTab.setBackgroundResource(if (isHiOs) R.drawable.ld_dialog_dst_bg_hios else R.drawable.ld_dialog_dst_bg_xos)
            binding.srcTab.background = null

            val srcTextColor =
                ContextCompat.getColor(binding.root.context, R.color.ld_dialog_tab_txt_color_normal)
            binding.srcTabText.setTextColor(srcTextColor)
            binding.srcLangText.setTextColor(srcTextColor)

            val dstTextColor = ContextCompat.getColor(
                binding.root.context,
                R.color.ld_dialog_tab_txt_color_selected
            )
            binding.dstTabText.setTextColor(dstTextColor)
            binding.dstLangText.setTextColor(dstTextColor)

            adapter.updateItems(
                dstLanguageItemList,
                if (binding.srcLangText.text != null) binding.srcLangText.text.toString() else viewModelLD.sourceName()
            )
            val selectIndex = getSelectedIndex(dstLanguageItemList)
            scrollToPosition(selectIndex)
            resetLangLetters(
                dstLanguageItemList,
                adapter.itemAt(selectIndex)?.letter
            )
        }
    }

    /**
     * Counts only non-excluded rows, so the result is a position among the rows left after
     * exclusion. Example: rows [A excluded, B, C selected] give 1. A null list or no selected row
     * gives 0.
     */
    private fun getSelectedIndex(list: MutableList<LanguageItem>?): Int {
        var i = 0
        if (list != null) {
            for (item in list) {
                if (!item.isExcluded) {
                    if (item.isSelected) {
                        return i
                    }
                    i++
                }
            }
        }
        return 0
    }

    /**
     * Only when mNeedUpdateIndicator is true, highlights the letter of the first visible row; a
     * null item or letter ends the call, and an empty letter leaves the highlight as it is.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun onScrollChangeListener(): View.OnScrollChangeListener {
        return object : View.OnScrollChangeListener {
            override fun onScrollChange(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (!mNeedUpdateIndicator) {
                    return
                }

                val layoutManager = binding.listView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val pos = layoutManager.findFirstVisibleItemPosition()
                    val item = adapter.itemAt(pos)
                    val currentLetter = item?.letter ?: return

                    if (currentLetter.isNotEmpty()) {
                        mLangConfig?.setSelectorSelectedLetter(currentLetter)
                    }
                }
            }
        }
    }

    /**
     * Replaces all letters in the index, centres and re-lays it out, and highlights curLetter only
     * when one is given.
     */
    private fun updateLangLetters(letters: Array<String>, curLetter: String? = null) {
        mLangConfig?.setSelectorLettersAll(letters)
        mLangConfig?.setVerticalCentre(true)
        mLangConfig?.requestSelectorLayout()
        if (curLetter != null) {
            mLangConfig?.setSelectorSelectedLetter(curLetter)
        }
    }

    /**
     * Adds an index letter only for a single-character header row with at least one non-excluded
     * entry row under it, each letter once and in list order. Example: if header B's only entry is
     * the excluded language from the other side, B is left out.
     */
    private fun resetLangLetters(source: MutableList<LanguageItem>?, curLetter: String? = null) {
        val letterList: MutableList<String> = ArrayList()
        if (source != null) {
            for (item in source) {
                // type 1 rows carry their index letter as data
                if (item.type == 1 && item.data is String) {
                    val data = item.data
                    if (data.length == 1) {
                        if (!letterList.contains(data) && getSubCount(
                                source,
                                data
                            ) > 0
                        ) {
                            letterList.add(data)
                        }
                    }
                }
            }
        }
        val letters = letterList.toTypedArray()
        updateLangLetters(letters, curLetter)
    }

    /**
     * Returns 0 when either argument is null; each call scans the whole list, so building the
     * index costs one full pass per header row.
     */
    private fun getSubCount(source: MutableList<LanguageItem>?, indexTag: String?): Int {
        var count = 0
        if (indexTag == null || source == null) {
            return count
        }
        for (item in source) {
            // counts the type 2 rows filed under this letter
            if (!item.isExcluded && item.type == 2 && indexTag == item.letter) {
                count++
            }
        }
        return count
    }

    /**
     * Sets up the letter index and routes its touches to mLetterMoveHandler; it must run after the
     * adapter is set, since the listener reads it.
     */
    private fun initLangSelectorLayout(context: Context) {
        mLangConfig = binding.letterSelector.getLetterSelectorConfig(true, false)
        mLangConfig?.initConfig(context)
        mLangSelectorListener = object : LetterSelectorListener {
            override fun onTouchLetter(
                letter: String?,
                letterIndex: Int,
                touchType: Int,
                enable: Boolean
            ) {
                // Letter touches are ignored while a query filters the list.
                if (adapter.hasQuery) {
                    return
                }

                Log.v(
                    TAG,
                    "onTouchLetter:letter=" + letter + ", letterIndex=" + letterIndex + ", touchType=" + touchType + ", enable=" + enable
                )
                // For enabled touches of type 1 or 3 the letter is highlighted at once and a
                // message is posted with what set to touchType and obj set to the letter;
                // handleMessageImpl scrolls because obj is a String.
                if (enable && (touchType == 1 || touchType == 3)) {
                    mNeedUpdateIndicator = false
                    mLangConfig?.setSelectorSelectedLetter(letter)
                    mLetterMoveHandler.obtainMessage(touchType, letter).sendToTarget()
                } else {
                    // Any other touch cancels pending messages of that type, including unsent
                    // scrolls. It then posts an empty message that re-enables the indicator after
                    // INDICATOR_RESUME_DELAY_MS.
                    mLetterMoveHandler.removeMessages(touchType)
                    mLetterMoveHandler.sendEmptyMessageDelayed(touchType, INDICATOR_RESUME_DELAY_MS)
                }
            }

            override fun enabledDrawLetters(): Boolean {
                return true
            }
        }
        mLangConfig?.registerLetterSelectorListener(mLangSelectorListener)
        mLangConfig?.requestSelectorLayout()
    }

    /**
     * Forwards every message to handleMessageImpl on the looper it was built with.
     */
    private inner class LetterMoveHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            handleMessageImpl(msg)
        }
    }

    /**
     * A message with a String obj scrolls to that letter; any other, such as the delayed empty
     * message, turns indicator updates back on.
     */
    internal fun handleMessageImpl(msg: Message) {
        val obj = msg.obj
        if (obj is String) {
            scrollToLetter(obj)
        } else {
            mNeedUpdateIndicator = true
        }
    }

    /**
     * Searches the adapter's current rows for the first header row (type 1) whose data equals the
     * letter ignoring case and puts it at the top; when there is none it returns false and the
     * list stays where it is.
     */
    private fun scrollToLetter(letter: String): Boolean {
        if (letter.equals("\u2661", ignoreCase = true)) {
            // the heart letter jumps to the top of the list
            scrollToPosition(0)
            return true
        }

        for (i in 0..<adapter.itemCount) {
            val item: LanguageItem? = adapter.itemAt(i)
            if (item != null && item.type == 1 && item.data is String && letter.equals(
                    item.data,
                    ignoreCase = true
                )
            ) {
                scrollToPosition(i)
                return true
            }
        }
        return false
    }

    /**
     * scrollToPositionWithOffset with offset 0 places the row at the top edge rather than anywhere
     * on screen; the cast needs the LinearLayoutManager that initData sets.
     */
    private fun scrollToPosition(position: Int) {
        binding.listView.scrollToPosition(position)
        val manager = binding.listView.layoutManager as LinearLayoutManager
        manager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Full display height in pixels, from the context's resources.
     */
    private fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * Public entry point. A call within MIN_CLICK_INTERVAL_MS of the last accepted one is ignored,
     * so repeated taps open one dialog; isSelectLeft true opens on the source list and false on
     * the target list.
     */
    fun show(
        context: Context,
        viewModelLD: LDLanguageViewModel,
        isSelectLeft: Boolean = true
    ) {
        if (isDoubleClick) {
            return
        }
        mLastClickTime = System.currentTimeMillis()
        showImpl(context, viewModelLD, isSelectLeft)
    }

    /**
     * Any exception thrown while dismissing is printed and swallowed, so callers such as the
     * confirm button never see it; before the first show this does nothing.
     */
    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "LanguageSelectDialog"

        /**
         * Delay after a letter touch ends before scroll-driven indicator updates resume.
         */
        private const val INDICATOR_RESUME_DELAY_MS = 500L

        /**
         * Minimum gap, in milliseconds, between two accepted show calls.
         */
        private const val MIN_CLICK_INTERVAL_MS: Long = 1000
    }
}
