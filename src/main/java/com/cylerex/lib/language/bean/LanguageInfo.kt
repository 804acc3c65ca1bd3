package com.cylerex.lib.language.bean

/**
 * A language offered by the picker. History rows are copies with isHistory set.
 */
data class LanguageInfo(
    val name: String?,
    val code: String?,
    val isHistory: Boolean = false,
)
