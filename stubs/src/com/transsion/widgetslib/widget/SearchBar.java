/*
 * Stand-in for the OS widget library's search bar, which no registry serves: a small working
 * replacement with only the members that this library calls.
 */
package com.transsion.widgetslib.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An edit field. A search starts when the field gains focus or gets its first text, and ends with
 * endSearch, which clears the text and the focus and hides the keyboard.
 */
public class SearchBar extends LinearLayout {
    private final EditText editText;
    private TextWatcher textWatcher;
    private OnStateChangeListener stateListener;
    private boolean searching;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine();
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                startSearch();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    startSearch();
                }
            }
        });
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setTextWatcher(TextWatcher watcher) {
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = watcher;
        editText.addTextChangedListener(watcher);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    private void startSearch() {
        if (!searching) {
            searching = true;
            if (stateListener != null) {
                stateListener.onSearchStart();
            }
        }
    }

    public void endSearch() {
        editText.setText("");
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (searching) {
            searching = false;
            if (stateListener != null) {
                stateListener.onSearchEnd();
            }
        }
    }

    public interface OnStateChangeListener {
        void onSearchStart();

        void onSearchEnd();
    }
}
