/*
 * Stand-in for starting the app on a device: runs it under Robolectric on the host (Host.setUp() gives it a
 * media store, playback and its permissions). Not a test (it asserts nothing; the pom leaves it out of the
 * normal run). Start: mvn -q test -Dtest=AppStart [-Dactivity=<class>] [-Daction=<action>] [-Ddata=<uri>]
 * [-Dextras=key=value,key:long=3,key:int=1,key:boolean=true] [-Dsongs=<songs file>] [-Dwait=<ms, default 4000>]
 * activity is a class name, or one relative to in.veltetix.amplifymusicpro (e.g. Video.VideoActivity); default
 * MainActivity. Prints every visible text of the screen, its dialogs and popups, and saves the screen as a PNG
 * (system property screenshot.path, default target/screen.png).
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final String PACKAGE = "in.veltetix.amplifymusicpro";

    @Test
    public void start() throws Exception {
        Host.setUp();
        Class<? extends Activity> start = activityClass(System.getProperty("activity", "activities.MainActivity"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), start);
        if (System.getProperty("action") != null) intent.setAction(System.getProperty("action"));
        if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
        if (System.getProperty("extras") != null) putExtras(intent, System.getProperty("extras"));

        // the shown window gets the focus, as on a device
        Activity activity = Robolectric.buildActivity(start, intent).setup().windowFocusChanged(true).get();
        // idle, with shadow time passing (ms: property wait), while background loads and delayed posts finish
        for (int i = 0; i < Long.getLong("wait", 4000) / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }

        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        List<View> windows = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            windows.add(d.getWindow().getDecorView());
            System.out.println("== dialog");
            printTexts(d.getWindow().getDecorView());
        }
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!w.isShown() || ((WindowManager.LayoutParams) w.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) continue;
            windows.add(w);
            System.out.println("== popup");
            printTexts(w);
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            System.out.println("== started: " + next);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View v : windows) {
            canvas.drawColor(0x99000000);
            canvas.save();
            // Each dialog and popup is drawn centred over a dimmed copy of the screen, whatever
            // its own gravity or position, while a device places each window by its layout
            // parameters.
            canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        File file = new File(System.getProperty("screenshot.path", "target/screen.png"));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + file.getAbsolutePath());
    }

    /** A class name as given, relative to the app's package, or to its activities package. */
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        String n = name.startsWith(".") ? name.substring(1) : name;
        for (String c : new String[]{name, PACKAGE + "." + n, PACKAGE + ".activities." + n}) {
            try {
                return Class.forName(c).asSubclass(Activity.class);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** "key=text,key:long=3,key:int=1,key:boolean=true,key:double=0.5" */
    private static void putExtras(Intent intent, String extras) {
        for (String e : extras.split(",")) {
            int eq = e.indexOf('=');
            String key = e.substring(0, eq).trim(), value = e.substring(eq + 1), type = "string";
            if (key.contains(":")) {
                type = key.substring(key.indexOf(':') + 1);
                key = key.substring(0, key.indexOf(':'));
            }
            if (type.equals("long")) intent.putExtra(key, Long.parseLong(value));
            else if (type.equals("int")) intent.putExtra(key, Integer.parseInt(value));
            else if (type.equals("boolean")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (type.equals("double")) intent.putExtra(key, Double.parseDouble(value));
            else intent.putExtra(key, value);
        }
    }

    /** Every text of the views shown on the screen (RecyclerView rows are its child views), with the view's id. */
    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            String id = "";
            try {
                if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()) + ": ";
            } catch (RuntimeException ignored) {
            }
            System.out.println("  " + id + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
