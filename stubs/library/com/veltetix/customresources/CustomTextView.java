package com.veltetix.customresources;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for customresources' CustomTextView: a TextView whose font can be set by name from the
 * app's assets (fonts/<name>.ttf).
 */
public class CustomTextView extends AppCompatTextView {
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the typeface from assets/fonts/<name>.ttf; each font is loaded once. */
    public void setOwnFont(String name) {
        Typeface font = FONTS.get(name);
        if (font == null) {
            font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + name + ".ttf");
            FONTS.put(name, font);
        }
        setTypeface(font);
    }
}
