package com.kk.poemteahouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A vertical letter bar; the IM member list (issue 3) fills it in. */
public class LetterListView extends View {

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
