package com.kk.poemteahouse.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A ViewPager page transformer; subclasses transform each page in onTransform.
 */
public abstract class PageTransformerBase implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }

    protected abstract void onTransform(View view, float position);

    /** True when the transformer leaves the pages flat, untransformed. */
    public abstract boolean isFlat();
}
