/*
 * A bottom sheet dialog that hides the soft keyboard whenever it is dismissed, forwarding its
 * theme and optional bar colors unchanged to the parent dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class KeyboardDismissDialog extends ImmersiveBottomSheetDialog {
    public KeyboardDismissDialog(@NonNull final Context context, final int theme, @Nullable final Integer statusBarColor, @Nullable final Integer navigationBarColor) {
        super(context, theme, statusBarColor, navigationBarColor);
    }
    
    // Hides the soft keyboard of the focused view before the dialog closes.
    @Override
    public final void dismiss() {
        final InputMethodManager inputMethodManager = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so hiding is skipped.
        if (this.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        // Hiding runs first, while the focused view still belongs to this dialog.
        super.dismiss();
    }
}
