/*
 * Sets the window's status bar colour on Lollipop and later.
 */
package in.veltetix.amplifymusicpro.utils;

import android.app.Activity;
import android.os.Build;

public class ATEUtils {

    /**
     * Colours the status bar (Lollipop and later). The key names the theme the colour is for.
     */
    public static void setStatusBarColor(Activity activity, String key, int color) {
        // Window.setStatusBarColor only exists from API 21, so older devices keep their colour;
        // the key does not affect the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
