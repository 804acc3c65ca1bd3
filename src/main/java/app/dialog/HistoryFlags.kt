package app.dialog

import com.cylerex.lib.language.open.isHiOs

/** The rows' look follows the same HiOS check as the dialog's. */
object HistoryFlags {
    fun isEnabled(): Boolean = isHiOs()
}
