package app.dialog

/**
 * One row of the picker. type 1 is a header whose data is its letter, type 2 a language whose data
 * is a LanguageInfo; letter is the header the row is filed under. isExcluded hides the row.
 */
class LanguageItem(val type: Int, val data: Any?, val letter: String?) {
    var isSelected = false
    var isExcluded = false
}
