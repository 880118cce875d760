/*
 * Loads the app font once per process and sets it on the given text views, skipping null views.
 */
package com.kk.poemteahouse.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Applies the app's font, assets/fonts/app_font.ttf, to text views. Without that asset the
 * views keep the system font.
 */
public class FontApplier {
    private static final String FONT_ASSET = "fonts/app_font.ttf";
    private static Typeface typeface;
    /**
     * Set on the first lookup, so a missing asset is not probed again and typeface then stays
     * null.
     */
    private static boolean looked;

    public static void apply(Context context, TextView... views) {
        Typeface font = getTypeface(context);
        if (font == null || views == null) {
            return;
        }
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(font);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls do only one lookup.
     */
    private static synchronized Typeface getTypeface(Context context) {
        if (!looked) {
            looked = true;
            try {
                // Opening the asset first turns a missing file into an IOException, handled below,
                // before createFromAsset is tried.
                InputStream in = context.getAssets().open(FONT_ASSET);
                in.close();
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (IOException e) {
                typeface = null;
            }
        }
        return typeface;
    }
}
