/*
 * Stand-in for the OS widget library's letter index, which no registry serves: a small working
 * replacement with only the members that this library calls.
 */
package com.transsion.widgetslib.view.letter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws its letters in a column, marks the selected one, and reports a finger on them to the
 * registered listener: touch type 1 on down, 3 on move and 2 on up or cancel, with the letter under
 * the finger (enable is false when the finger is on none).
 */
public class LetterSelectorLayout extends View {
    private final LetterSelectorConfig config = new LetterSelectorConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.rgb(30, 111, 255));
    }

    /** The two flags pick looks of the OS widget that this stand-in does not draw. */
    public LetterSelectorConfig getLetterSelectorConfig(boolean first, boolean second) {
        return config;
    }

    public void setShowSelector(boolean show) {
        setVisibility(show ? VISIBLE : INVISIBLE);
    }

    private float rowHeight() {
        return paint.getTextSize() * 1.5f;
    }

    private float top() {
        return config.verticalCentre ? (getHeight() - rowHeight() * config.letters.length) / 2 : 0;
    }

    private int letterIndexAt(float y) {
        int index = (int) Math.floor((y - top()) / rowHeight());
        return index >= 0 && index < config.letters.length ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config.listener != null && !config.listener.enabledDrawLetters()) {
            return;
        }
        float top = top();
        for (int i = 0; i < config.letters.length; i++) {
            String letter = config.letters[i];
            canvas.drawText(letter, getWidth() / 2f, top + rowHeight() * (i + 0.75f),
                    letter.equals(config.selected) ? selectedPaint : paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LetterSelectorConfig.LetterSelectorListener listener = config.listener;
        if (listener == null) {
            return false;
        }
        int type;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                type = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                type = 3;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                type = 2;
                break;
            default:
                return true;
        }
        int index = letterIndexAt(event.getY());
        String letter = index >= 0 ? config.letters[index] : null;
        listener.onTouchLetter(letter, index, type, letter != null);
        return true;
    }

    public class LetterSelectorConfig {
        private String[] letters = new String[0];
        private String selected;
        private boolean verticalCentre;
        private LetterSelectorListener listener;

        public void initConfig(Context context) {
            paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
            selectedPaint.setTextSize(paint.getTextSize());
        }

        public void setSelectorLettersAll(String[] letters) {
            this.letters = letters;
        }

        public void setVerticalCentre(boolean centre) {
            verticalCentre = centre;
        }

        public void requestSelectorLayout() {
            requestLayout();
            invalidate();
        }

        public void setSelectorSelectedLetter(String letter) {
            selected = letter;
            invalidate();
        }

        public void registerLetterSelectorListener(LetterSelectorListener listener) {
            this.listener = listener;
        }

        public interface LetterSelectorListener {
            void onTouchLetter(String letter, int letterIndex, int touchType, boolean enable);

            boolean enabledDrawLetters();
        }
    }
}
