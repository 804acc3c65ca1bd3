package databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cylerex.lib.language.R;
import com.cylerex.lib.language.viewModel.LDLanguageViewModel;

/**
 * Written by hand in place of the data-binding generator's output for ld_item_item_language: its
 * views by id, and the view model that a tap on the row reports to.
 */
public class ItemLanguageBinding extends SimpleBinding {
    public final CheckBox checkBox;
    public final TextView nameText;
    @Nullable
    private LDLanguageViewModel viewModel;

    public ItemLanguageBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root);
        checkBox = root.findViewById(R.id.check_box);
        nameText = root.findViewById(R.id.name_text);
    }

    @Nullable
    public LDLanguageViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable LDLanguageViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
