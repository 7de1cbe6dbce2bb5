package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;

/**
 * Stand-in for App Theme Engine's Config: colours of a theme key. The stand-in keeps no colour
 * sets of its own; the colours are those of the context's theme.
 */
public final class Config {
    private Config() {
    }

    /** The theme's android:textColorPrimary (its default colour when it is a state list). */
    public static int textColorPrimary(Context context, @Nullable String key) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            // The key is ignored. Gives black when the theme defines no such colour.
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }
}
