/*
 * Splits the view's height into 27 equal slots, one per letter, and uses that same split to draw
 * the letters and to find which letter a touch is on. The listener hears about a letter only when
 * the touched slot changes. Lifting or cancelling the touch clears the slot, so the same letter is
 * reported again on the next touch.
 */
package com.kk.poemteahouse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the letters # and A-Z; touching or sliding over a letter reports it.
 */
public class LetterListView extends View {
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private int touched = -1;

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float letterHeight = getHeight() / (float) LETTERS.length();
        // The text is 80% of the smaller of slot height and view width, so each letter fits its
        // slot.
        paint.setTextSize(Math.min(letterHeight, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, letterHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a height of 540 each slot is 20 pixels, so a y of 45 gives 45/540*27 = 2.25, which
        // is index 2, or B. Touches below the bottom give 27 or more and are ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
        } else if (index != touched && index >= 0 && index < LETTERS.length()) {
            touched = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
            }
        }
        // Every event is consumed so that the move events keep arriving during a slide.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
