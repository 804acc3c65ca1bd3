/*
 * Binds the sheet layout. The constructor looks up each view by id once and marks the binding
 * dirty. executeBindings, reached through the rebind that invalidateAll requests, then writes the
 * view model's source and target names into the two language labels. Setting a view model
 * invalidates again so the labels follow it. Without a view model the labels keep the text the
 * layout gave them.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerex.lib.language.R;
import com.cylerex.lib.language.viewModel.LDLanguageViewModel;
import com.transsion.widgetslib.view.letter.LetterSelectorLayout;
import com.transsion.widgetslib.widget.SearchBar;

/**
 * Written by hand in place of the data-binding generator's output for ld_show_lang_list: its views
 * by id, and the view model whose current source and target names the tabs show.
 */
public class LanguageListBinding extends SimpleBinding {
    public final View tabBackground;
    public final View touchInterceptView;
    public final LetterSelectorLayout letterSelector;
    public final SearchBar searchBar;
    public final View clearSearchButton;
    public final View tabRow;
    public final View emptyView;
    public final LottieAnimationView emptyAnimation;
    public final RecyclerView searchListView;
    public final RecyclerView listView;
    public final View srcTab;
    public final View dstTab;
    public final TextView srcTabText;
    public final TextView dstTabText;
    public final TextView srcLangText;
    public final TextView dstLangText;
    public final View confirmButton;
    @Nullable
    private LDLanguageViewModel viewModel;

    public LanguageListBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root);
        tabBackground = root.findViewById(R.id.tab_background);
        touchInterceptView = root.findViewById(R.id.touch_intercept_view);
        letterSelector = root.findViewById(R.id.letter_selector);
        searchBar = root.findViewById(R.id.search_bar);
        clearSearchButton = root.findViewById(R.id.clear_search_button);
        tabRow = root.findViewById(R.id.tab_row);
        emptyView = root.findViewById(R.id.empty_view);
        emptyAnimation = root.findViewById(R.id.empty_animation);
        searchListView = root.findViewById(R.id.search_list_view);
        listView = root.findViewById(R.id.list_view);
        srcTab = root.findViewById(R.id.src_tab);
        dstTab = root.findViewById(R.id.dst_tab);
        srcTabText = root.findViewById(R.id.src_tab_text);
        dstTabText = root.findViewById(R.id.dst_tab_text);
        srcLangText = root.findViewById(R.id.src_lang_text);
        dstLangText = root.findViewById(R.id.dst_lang_text);
        confirmButton = root.findViewById(R.id.confirm_button);
        // This marks the binding pending before any view model is set, so the first binding pass
        // still runs and clears the flag.
        invalidateAll();
    }

    @Nullable
    public LDLanguageViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable LDLanguageViewModel viewModel) {
        this.viewModel = viewModel;
        // Only this call refreshes the labels. The binding observes no fields, so a later change
        // to the view model's own source or target shows only after another invalidateAll.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The base call clears the dirty flag, so hasPendingBindings is false once the names are
        // written.
        super.executeBindings();
        if (viewModel != null) {
            // A null name shows as empty text.
            srcLangText.setText(viewModel.sourceName());
            dstLangText.setText(viewModel.targetName());
        }
    }
}
