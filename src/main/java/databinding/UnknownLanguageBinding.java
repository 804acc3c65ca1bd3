package databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** Written by hand in place of the data-binding generator's output for ld_language_unknown. */
public class UnknownLanguageBinding extends SimpleBinding {
    public UnknownLanguageBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root);
    }
}
