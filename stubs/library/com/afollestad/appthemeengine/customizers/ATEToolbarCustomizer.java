package com.afollestad.appthemeengine.customizers;

/**
 * Stand-in for App Theme Engine's ATEToolbarCustomizer: the toolbar colour and light mode an
 * activity asks for. The stand-in engine takes toolbar colours from the activity's theme.
 */
public interface ATEToolbarCustomizer {
    int getToolbarColor();

    int getLightToolbarMode();
}
