/*
 * Gives Robolectric tests shared helpers. Each test starts with Host.setUp, and launch builds an
 * activity through its full start-up and then idles. idle and runAndAwaitPost coordinate the main
 * looper with work from other threads, texts collects visible text for assertions, and the billing
 * assertion checks the unpaid state and then leaves the screen.
 */
package in.veltetix.amplifymusicpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the host set up (media store, playback, permissions, service), launch and idle. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void setUpHost() {
        Host.setUp();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // With no intent, an explicit intent for the activity class is used; setup drives the
        // activity through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent).setup().get();
        idle();
        return activity;
    }

    /** Lets background tasks and posted work (with shadow time passing) finish. */
    protected static void idle() {
        // Twenty rounds give 2 s of shadow time and about 200 ms of real time. The real sleeps let
        // other threads post work, which the next round then runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the posted work, then the action; then waits, running nothing, until another thread posts work. */
    protected static void runAndAwaitPost(Runnable action) {
        // Running earlier posts first means the wait below notices only work posted after the
        // action.
        shadowOf(Looper.getMainLooper()).idle();
        action.run();
        // Waits at most about 5 s of real time (1000 x 5 ms) and returns without failing either
        // way.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Invisible and gone views hide their whole subtree. Buttons count too, since they are
        // TextViews.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Billing: the unavailable-service toast, nothing bought, nothing shown; then the toolbar's back arrow closes the screen. */
    protected static void assertUnpaidAndBackArrowCloses(Activity a, BillingProcessor billing, Toolbar toolbar) {
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16",
                ShadowToast.getTextOfLatestToast());
        assertFalse(billing.isPurchased("amplify.ad_mob"));
        assertNull(ShadowDialog.getLatestDialog());
        // The toolbar's navigation icon is an ImageButton child, so clicking every ImageButton
        // presses the back arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(a.isFinishing());
    }
}
