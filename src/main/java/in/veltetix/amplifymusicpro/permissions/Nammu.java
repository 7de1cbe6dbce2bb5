/*
 * Static permission helper shared by the whole app. askForPermission gives each request a code
 * from a counter that cycles from 1 to 65535 and stores the activity, permission and callback
 * under that code in requests. onRequestPermissionsResult looks the code up and removes it, so
 * each code is answered once. A cancelled request waits in cancelled until another request is
 * answered.
 */
package in.veltetix.amplifymusicpro.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission helper. init must run before checkPermission. Each request gets a request
 * code of its own; the activity passes its onRequestPermissionsResult here, and the result goes
 * to the callback that asked for it. Android shows one request at a time and cancels (empty
 * results) one made meanwhile: that one is asked again once the shown one is answered, unless
 * its activity is finishing.
 */
public class Nammu {

    /**
     * The application context, so no activity is kept; it is null until init runs.
     */
    private static Context context;
    /**
     * Pending requests: each value is {activity, permission, callback}, keyed by request code.
     */
    private static final Map<Integer, Object[]> requests = new HashMap<>();
    /**
     * Requests that came back with empty results, oldest first.
     */
    private static final List<Object[]> cancelled = new ArrayList<>();
    private static int nextRequestCode = 1;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        // Request codes must fit in the lower 16 bits.
        int requestCode = nextRequestCode;
        // Cycles 1 to 65535 and never gives 0: at 65535, 65535 % 65535 is 0, so the next code is
        // 1.
        nextRequestCode = nextRequestCode % 0xffff + 1;
        requests.put(requestCode, new Object[]{activity, permission, callback});
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove, not get, so a repeated or unknown code does nothing.
        Object[] request = requests.remove(requestCode);
        if (request == null) {
            return;
        }
        // Empty results mean the system cancelled the request; no callback is told yet.
        if (grantResults.length == 0) {
            cancelled.add(request);
            return;
        }
        PermissionCallback callback = (PermissionCallback) request[2];
        boolean granted = true;
        // Every result must be granted; a single denial makes the answer a refusal.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
        // Cancelled requests are taken oldest first; those whose activity is finishing are
        // dropped, and the first live one is asked again under a new code.
        while (!cancelled.isEmpty()) {
            request = cancelled.remove(0);
            if (!((Activity) request[0]).isFinishing()) {
                askForPermission((Activity) request[0], (String) request[1], (PermissionCallback) request[2]);
                // Only one is asked again, since the system would cancel a second request made
                // while that one is shown.
                break;
            }
        }
    }
}
