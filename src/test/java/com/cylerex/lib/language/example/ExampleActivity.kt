package com.cylerex.lib.language.example

import android.app.Activity
import android.os.Bundle
import com.cylerex.lib.language.bean.LanguageInfo
import com.cylerex.lib.language.open.LanguageSelectDialog
import com.cylerex.lib.language.viewModel.LDLanguageViewModel

/**
 * The caller's part of the picker: it owns the languages and the current source and target, and
 * opens the picker on the source side.
 */
class ExampleActivity : Activity() {
    val viewModel = LDLanguageViewModel(LANGUAGES, source = LANGUAGES[3], target = LANGUAGES[4])
    internal val picker = LanguageSelectDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        picker.show(this, viewModel, isSelectLeft = true)
    }

    companion object {
        val LANGUAGES = listOf(
            LanguageInfo("Arabic", "ar"), LanguageInfo("Chinese", "zh"), LanguageInfo("Dutch", "nl"),
            LanguageInfo("English", "en"), LanguageInfo("French", "fr"), LanguageInfo("German", "de"),
            LanguageInfo("Greek", "el"), LanguageInfo("Hindi", "hi"), LanguageInfo("Italian", "it"),
            LanguageInfo("Japanese", "ja"), LanguageInfo("Spanish", "es"), LanguageInfo("Swahili", "sw"),
        )
    }
}
