/*
 * Keeps a history list for each side, most recent first and one entry per code, which
 * updateSourceLanguage and updateTargetLanguage grow and languageSelectList turns into that side's
 * rows. A row tap goes out through itemLanguageSelectedLiveData wrapped in a one-shot Event.
 */
package com.cylerex.lib.language.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.dialog.LanguageItem
import com.cylerex.lib.language.bean.LanguageInfo

/**
 * Holds the languages the caller offers and the current source and target, and builds each side's
 * rows for the picker: the side's history under the heart header, then the languages under
 * one-letter headers in name order.
 */
class LDLanguageViewModel(
    private val languages: List<LanguageInfo>,
    private var source: LanguageInfo?,
    private var target: LanguageInfo?,
) : ViewModel() {
    private val sourceHistory = ArrayList<LanguageInfo>()
    private val targetHistory = ArrayList<LanguageInfo>()
    private val itemLanguageSelectedData = MutableLiveData<Event<LanguageItem?>>()

    val itemLanguageSelectedLiveData: LiveData<Event<LanguageItem?>>
        get() = itemLanguageSelectedData

    fun sourceName(): String? = source?.name

    fun targetName(): String? = target?.name

    fun languageSelectList(isSource: Boolean): List<LanguageItem> {
        val rows = ArrayList<LanguageItem>()
        val history = if (isSource) sourceHistory else targetHistory
        if (history.isNotEmpty()) {
            // The history rows are copies with isHistory set, so they can be told apart from the
            // same language further down. For example, picking German and then English for the
            // source gives the heart header, English, German, then A, Arabic and so on.
            rows.add(LanguageItem(1, HEART, HEART))
            history.mapTo(rows) { LanguageItem(2, it.copy(isHistory = true), HEART) }
        }
        // A null name sorts and groups as empty. groupBy keeps first-seen order, so the headers
        // come out in the sorted order.
        languages.sortedBy { it.name.orEmpty() }
            .groupBy { it.name.orEmpty().take(1).uppercase() }
            .forEach { (letter, infos) ->
                rows.add(LanguageItem(1, letter, letter))
                infos.mapTo(rows) { LanguageItem(2, it, letter) }
            }
        return rows
    }

    fun updateSourceLanguage(info: LanguageInfo) {
        source = info
        remember(sourceHistory, info)
    }

    fun updateTargetLanguage(info: LanguageInfo) {
        target = info
        remember(targetHistory, info)
    }

    fun itemLanguageSelected(item: LanguageItem?) {
        itemLanguageSelectedData.value = Event(item)
    }

    private fun remember(history: MutableList<LanguageInfo>, info: LanguageInfo) {
        // Dropping any entry with the same code first keeps one entry per language: picking
        // English twice leaves it once, at the front. The entry is stored with isHistory false, so
        // only the copies made for rows carry the flag.
        history.removeAll { it.code == info.code }
        history.add(0, info.copy(isHistory = false))
    }

    private companion object {
        const val HEART = "\u2661"
    }
}
