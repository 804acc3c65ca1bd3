/*
 * Maps a layout id to the binding class for a view inflated from that layout, building each
 * binding on the given component and root view. Four layouts are known here. The array overload,
 * the tag lookup and the BR-id lookup answer null or 0 for every input.
 */
package androidx.databinding;

import android.view.View;

import com.cylerex.lib.language.R;

import databinding.ItemLanguageBinding;
import databinding.ItemTitleLanguageBinding;
import databinding.LanguageListBinding;
import databinding.UnknownLanguageBinding;

/**
 * Written by hand in place of the data-binding generator's output: the mapper that DataBindingUtil
 * asks for the binding class of each layout of this library.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Ids are compared one by one, and an id that matches none of the four falls through to
        // null.
        if (layoutId == R.layout.ld_show_lang_list) {
            return new LanguageListBinding(component, view);
        } else if (layoutId == R.layout.ld_item_item_language) {
            return new ItemLanguageBinding(component, view);
        } else if (layoutId == R.layout.ld_item_title_language) {
            return new ItemTitleLanguageBinding(component, view);
        } else if (layoutId == R.layout.ld_language_unknown) {
            return new UnknownLanguageBinding(component, view);
        }
        return null;
    }

    /**
     * No layout with several root views is bound here, whatever the id.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
