package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

/**
 * Stand-in for App Theme Engine's ATE: applies a theme key's colours. The stand-in keeps no colour
 * sets of its own: views take their colours from the activity's theme (ATEActivity sets it).
 */
public final class ATE {
    private ATE() {
    }

    /** The fragment's views already carry the activity theme's colours: nothing more to apply. */
    public static void apply(Fragment fragment, @Nullable String key) {
    }

    /** Tints the menu's icons with the primary text colour of the action bar's theme. */
    public static void applyMenu(Activity activity, @Nullable String key, Menu menu) {
        Context themed = activity;
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                themed = bar.getThemedContext();
            }
        }
        // The key is passed on, but Config ignores it, so every key gives the same tint. App Theme
        // Engine would use that key's stored colours.
        int color = Config.textColorPrimary(themed, key);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, color);
                menu.getItem(i).setIcon(icon);
            }
        }
    }
}
