/*
 * Row holders for the picker list: each one wraps its binding's root view, and bind fills the row
 * from a LanguageItem and its position. The base bind does nothing.
 */
package app.dialog

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemTitleLanguageBinding
import databinding.UnknownLanguageBinding

open class BaseLanguageHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    open fun bind(bean: LanguageItem?, position: Int) {}
}

class TitleLanguageHolder(val binding: ItemTitleLanguageBinding) : BaseLanguageHolder(binding) {
    override fun bind(bean: LanguageItem?, position: Int) {
        // A header's data is its letter. A null item, or data that is not a String, leaves the
        // title empty.
        binding.titleText.text = bean?.data as? String
    }
}

class UnknownLanguageHolder(binding: UnknownLanguageBinding) : BaseLanguageHolder(binding)
