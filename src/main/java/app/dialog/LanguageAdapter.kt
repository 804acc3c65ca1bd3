package app.dialog

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cylerex.lib.language.R
import com.cylerex.lib.language.bean.LanguageInfo
import com.cylerex.lib.language.open.isHiOs
import com.cylerex.lib.language.viewModel.LDLanguageViewModel
import databinding.ItemLanguageBinding
import databinding.ItemTitleLanguageBinding
import databinding.UnknownLanguageBinding

// View types: 1 = title, 2 = language item, 3 = unknown
class LanguageAdapter(
    var items: MutableList<LanguageItem>?,
    val viewModel: LDLanguageViewModel
) :
    RecyclerView.Adapter<BaseLanguageHolder>() {
    private var query: String? = null

    /**
     * This is read when the first language row is created, so every row of this adapter gets the
     * same drawable choice.
     */
    val isHios = lazy { isHiOs() }

    init {
        updateHeaderVisibility()
    }

    fun currentQuery(): String? = query

    val hasQuery get() = !query.isNullOrEmpty()

    /**
     * Returns the position-th visible item, or null past the end. The visible items are those
     * matching the query when one is set, and otherwise every item that is not excluded. This must
     * use the same filter as getItemCount.
     */
    fun itemAt(position: Int): LanguageItem? {
        return if (hasQuery) {
            var visible = 0
            items.orEmpty().forEach { item ->
                if (item.matchesQuery()) {
                    if (visible == position) return item
                    visible++
                }
            }
            null
        } else {
            var visible = 0
            items.orEmpty().forEach { item ->
                if (!item.isExcluded) {
                    if (visible == position) return item
                    visible++
                }
            }
            null
        }
    }

    override fun getItemCount(): Int = if (hasQuery) {
        items.orEmpty().count { it.matchesQuery() }
    } else {
        items.orEmpty().count { !it.isExcluded }
    }

    override fun getItemViewType(position: Int): Int {
        // A position with no item falls back to 3, the unknown layout.
        return itemAt(position)?.type ?: 3
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(list: MutableList<LanguageItem>?, cur: String?) {
        items = list
        list?.forEach {
            // Only the LanguageInfo whose name equals cur ends up excluded. All other items, titles
            // included, are set not excluded.
            it.isExcluded = it.data is LanguageInfo && it.data.name == cur
        }
        // This must run after the reset above, because that reset also clears the marks on titles.
        updateHeaderVisibility()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setQuery(value: String?) {
        // A null or empty query brings back the unfiltered list of items that are not excluded.
        query = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLanguageHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            2 -> {
                val binding = DataBindingUtil.inflate<ItemLanguageBinding>(
                    inflater, R.layout.ld_item_item_language, parent, false
                ).apply { this.viewModel = this@LanguageAdapter.viewModel }
                LanguageItemHolder(binding, isHios.value)
            }

            1 -> {
                val binding = DataBindingUtil.inflate<ItemTitleLanguageBinding>(
                    inflater, R.layout.ld_item_title_language, parent, false
                )
                TitleLanguageHolder(binding)
            }

            else -> {
                val binding = DataBindingUtil.inflate<UnknownLanguageBinding>(
                    inflater, R.layout.ld_language_unknown, parent, false
                )
                UnknownLanguageHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseLanguageHolder, position: Int) {
        holder.bind(itemAt(position), position)
    }

    fun LanguageItem.matchesQuery(): Boolean {
        val raw = data
        // Only language rows that are neither history nor excluded can match. The match ignores
        // case, so "en" matches both "English" and "French".
        val keyword = query ?: return false
        if (type != 2 || raw !is LanguageInfo) return false
        if (raw.isHistory || isExcluded) return false
        return raw.name?.contains(keyword, ignoreCase = true) == true
    }

    // Marks single-letter titles that have no visible language item under them
    fun updateHeaderVisibility() {
        items.orEmpty().forEach {
            val value = it.data
            // Only one-character titles count as letter headers. Each one is compared with the
            // letter of the language items that are not excluded.
            if (it.type == 1 && value is String && value.length == 1) {
                val count = items.orEmpty().count { item ->
                    !item.isExcluded && item.type == 2 && value == item.letter
                }
                if (count == 0) {
                    it.isExcluded = true
                }
            }
        }
    }
}
