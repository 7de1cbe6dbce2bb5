/*
 * Maps the boolean "dark_theme" setting, false when unset, to one of two theme-engine key strings,
 * so callers never read that preference themselves.
 */
package in.veltetix.amplifymusicpro.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class Helpers {

    /**
     * The theme-engine key of the theme the user picked in the settings.
     */
    public static String getATEKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false)
                ? "dark_theme" : "light_theme";
    }
}
