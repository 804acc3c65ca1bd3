/*
 * Binds one language row. The checkbox state comes from the item's isSelected flag and the name
 * comes from its LanguageInfo. A click hands the item to the binding's view model. The checkbox
 * drawable is picked once per holder from isHios.
 */
package app.dialog

import android.view.View
import com.cylerex.lib.language.R
import com.cylerex.lib.language.bean.LanguageInfo
import databinding.ItemLanguageBinding

class LanguageItemHolder(val binding: ItemLanguageBinding, isHios: Boolean) :
    BaseLanguageHolder(binding) {

    init {
        if (isHios) {
            binding.checkBox.setButtonDrawable(R.drawable.ld_language_check_bg_hios)
        } else {
            binding.checkBox.setButtonDrawable(R.drawable.ld_language_check_bg_xos)
        }
    }

    override fun bind(bean: LanguageItem?, position: Int) {
        bean?.let {
            binding.checkBox.isChecked = it.isSelected

            val data = it.data
            if (data is LanguageInfo) {
                binding.nameText.text = data.name
            }
        }

        // The listener is replaced on each bind, so a recycled holder reports the item it
        // currently shows.
        binding.root.setOnClickListener { onItemClick(this, bean, it) }
    }

    private fun onItemClick(holder: LanguageItemHolder, bean: LanguageItem?, v: View) {
        binding.viewModel?.itemLanguageSelected(bean)
    }
}
