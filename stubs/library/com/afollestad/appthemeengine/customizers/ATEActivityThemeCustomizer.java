package com.afollestad.appthemeengine.customizers;

/**
 * Stand-in for App Theme Engine's ATEActivityThemeCustomizer: an ATEActivity that implements it is
 * given this theme (a style resource) before its views are made.
 */
public interface ATEActivityThemeCustomizer {
    int getActivityTheme();
}
