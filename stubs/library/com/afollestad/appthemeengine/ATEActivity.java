package com.afollestad.appthemeengine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;

/**
 * Stand-in for App Theme Engine's ATEActivity: an AppCompatActivity that, when it implements
 * ATEActivityThemeCustomizer, takes its getActivityTheme() before the views are made.
 */
public class ATEActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // ATEToolbarCustomizer is not consulted here. Only the theme customizer has an effect.
        if (this instanceof ATEActivityThemeCustomizer) {
            setTheme(((ATEActivityThemeCustomizer) this).getActivityTheme());
        }
        super.onCreate(savedInstanceState);
    }

    /** The key of the colour set this activity uses; subclasses name theirs. */
    @Nullable
    protected String getATEKey() {
        return null;
    }
}
