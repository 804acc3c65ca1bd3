package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cylerex.lib.language.R;

/** Written by hand in place of the data-binding generator's output for ld_item_title_language. */
public class ItemTitleLanguageBinding extends SimpleBinding {
    public final TextView titleText;

    public ItemTitleLanguageBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root);
        titleText = root.findViewById(R.id.title_text);
    }
}
