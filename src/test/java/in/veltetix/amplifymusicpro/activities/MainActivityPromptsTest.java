/*
 * Exercises MainActivity's prompts and lifecycle rules under Robolectric. These are the storage
 * and contacts permission flows, the share dialog with its contact pick, the delayed rating popup
 * and its later date, the billing toast, the back order, destroy cleanup and the header's network
 * check. Which prompt appears depends on randomChoice, drawn in onCreate. launchWith therefore
 * rebuilds the activity until it draws the wanted value, and only then runs the rest of the
 * lifecycle. No system UI runs, so permission and pick results are fed back by hand through the
 * shadow activity. Helpers advance the main looper so that dialogs, popups and animations reach
 * the state the assertions read.
 */
package in.veltetix.amplifymusicpro.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import in.veltetix.amplifymusicpro.AppTest;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.utils.RatingRequest;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's prompts (permission, share, rating, billing) and its back and destroy rules. */
public class MainActivityPromptsTest extends AppTest {

    /** Starts MainActivity (with window focus) again until onCreate draws the wanted randomChoice. */
    private static MainActivity launchWith(int choice) {
        // Makes up to 200 attempts, and each miss is destroyed so no extra instance keeps its
        // dialogs or timers. Only the match goes on through start, resume, visible and window
        // focus, the focus that the rating delay starts from.
        for (int i = 0; i < 200; i++) {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
            if (c.get().randomChoice == choice) {
                c.start().postCreate(null).resume().visible().windowFocusChanged(true);
                idle();
                return c.get();
            }
            c.destroy();
        }
        throw new AssertionError("randomChoice " + choice + " never came");
    }

    /** The rating popup, once the delay after focus has passed (null if none shows). */
    private static PopupWindow ratingAfterDelay(MainActivity a) {
        // Ten seconds of looper time covers the popup's delay in these tests. Null means the popup
        // was never made or is not showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return a.ratingPopup != null && a.ratingPopup.isShowing() ? a.ratingPopup : null;
    }

    /** Lets the panel and drawer animations run (they move as the window draws). */
    private static void settle(Activity a) {
        // Thirty steps of 50 ms cover 1.5 s. The 1×1 bitmap only gives draw() a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences reviewPrefs() {
        return app().getSharedPreferences(RatingRequest.PREFS, Context.MODE_PRIVATE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Answers the permission request on screen, as the system does. */
    private static void answer(Activity a, int result) {
        // Replies to the recorded request with its own permission names and a single result, where
        // 0 is granted and -1 denied as PackageManager defines. Only single-permission requests
        // can be answered this way.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        String[] names = r.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        idle();
    }

    /** The contacts app, opened by the app, returns the contact picked. */
    private static void pickContact(Activity a, long id) {
        // Confirms the app really started an ACTION_PICK, then returns the content URI for the
        // given contact id.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    @Test
    public void storageRationaleThenGrantLoadsTheLibrary() {
        // With a rationale due, the app shows its snackbar and requests nothing until the action
        // is tapped. Granting then loads the library into the fragment container.
        shadowOf(app()).denyPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        MainActivity a = launch(MainActivity.class, null);
        assertTrue(texts(a.getWindow().getDecorView()).toString().contains("AMPLIFY will need to read external storage"));
        assertNull(shadowOf(a).getLastRequestedPermission());
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        answer(a, 0);
        assertTrue(texts(a.findViewById(R.id.fragment_container)).contains("Afterglow"));
    }

    @Test
    public void refusedStoragePermissionFinishesTheHost() {
        shadowOf(app()).denyPermissions(READ_EXTERNAL_STORAGE);
        MainActivity a = launch(MainActivity.class, null);
        // While storage is denied no fragment is added, and refusing the request finishes the
        // activity.
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        answer(a, -1);
        assertTrue(a.isFinishing());

        // the songs and artists tabs each ask (one request at a time); each answer reaches the tab that asked
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(app()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        a = launch(MainActivity.class, null);
        assertFalse(a.isFinishing());
        // The first grant loads the songs tab, which shows Afterglow but not yet the artist row.
        // The second request, refused, finishes the activity.
        answer(a, 0);
        List<String> shown = texts(a.findViewById(R.id.fragment_container));
        assertTrue(shown.contains("Afterglow") && !shown.contains("1 album | 3 songs"));
        answer(a, -1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareSendsTheContactAnSms() {
        // randomChoice 2 shows the share dialog. The positive button leads to a contact pick, and
        // contact 1's number becomes an smsto: intent whose body starts with the share text.
        MainActivity a = launchWith(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Share the app"));
        click(dialog, BUTTON_POSITIVE);
        pickContact(a, 1);
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals("smsto:5550101", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Listen to Music with Amplify https://play.google.com/"));
    }

    @Test
    public void shareAsksForContactsAndTellsOfAContactWithoutPhone() {
        // With contacts denied, the positive button first asks for READ_CONTACTS. Granting it
        // shows a new share dialog instead of going straight to the pick. Contact 2 has no phone,
        // so a toast says so.
        shadowOf(app()).denyPermissions(READ_CONTACTS);
        MainActivity a = launchWith(2);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        click(first, BUTTON_POSITIVE);
        assertEquals(READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(READ_CONTACTS);
        answer(a, 0);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        click(again, BUTTON_POSITIVE);
        pickContact(a, 2);
        assertEquals("No Phone found for contact.", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_PICK, shadowOf(app()).getNextStartedActivity().getAction());

        // Remind Me Later closes the dialog and does nothing else
        a = launchWith(2);
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        click(later, BUTTON_NEGATIVE);
        assertFalse(later.isShowing());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void ratingPopupShowsAfterTheDelayAndItsButtonsClose() {
        // With randomChoice 3 nothing exists right after launch. After the delay the popup shows
        // centred with the rating title, and Done closes it with a toast.
        MainActivity a = launchWith(3);
        assertNull(a.ratingPopup);
        PopupWindow popup = ratingAfterDelay(a);
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity);
        assertTrue(texts(popup.getContentView()).contains(a.getString(R.string.rating_title)));
        popup.getContentView().findViewById(R.id.done).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Done leaves it unhandled: the next focus shows it again; Agree handles it for good
        a.onWindowFocusChanged(true);
        popup = ratingAfterDelay(a);
        popup.getContentView().findViewById(R.id.agree).performClick();
        assertFalse(popup.isShowing());
        a.onWindowFocusChanged(true);
        assertNull(ratingAfterDelay(a));
    }

    @Test
    public void laterDateHoldsThePopupBackUntilItComes() {
        // Later stores isLaterEnable and the date from getNextDate(5), and new launches then show
        // no popup. Setting later_date to the date from getNextDate(0) lets it show again.
        MainActivity a = launchWith(3);
        ratingAfterDelay(a).getContentView().findViewById(R.id.later).performClick();
        assertTrue(reviewPrefs().getBoolean("isLaterEnable", false));
        assertEquals(RatingRequest.Builder.getNextDate(5), reviewPrefs().getString("later_date", null));
        assertNull(ratingAfterDelay(launchWith(3)));

        reviewPrefs().edit().putString("later_date", RatingRequest.Builder.getNextDate(0)).commit();
        assertTrue(ratingAfterDelay(launchWith(3)).isShowing());
    }

    @Test
    public void backClosesPopupThenPanelThenDrawerThenTheScreen() {
        // Back closes the topmost thing first. The popup goes first, recording a later date just
        // as the Later button does. The expanded panel goes next, then the drawer, and only the
        // fourth press finishes. settle lets each animation end before the state is read.
        MainActivity a = launchWith(3);
        PopupWindow popup = ratingAfterDelay(a);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.slidingLayout.setPanelState(PanelState.EXPANDED);
        drawer.openDrawer(Gravity.START);
        settle(a);
        a.onBackPressed();
        assertFalse(popup.isShowing());
        assertEquals(RatingRequest.Builder.getNextDate(5), reviewPrefs().getString("later_date", null));
        assertTrue(reviewPrefs().getBoolean("isLaterEnable", false) && a.slidingLayout.isPanelExpanded());
        a.onBackPressed();
        settle(a);
        assertTrue(!a.slidingLayout.isPanelExpanded() && drawer.isDrawerOpen(Gravity.START));
        a.onBackPressed();
        settle(a);
        assertFalse(drawer.isDrawerOpen(Gravity.START) || a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void billingIsUnavailableAndNothingIsPurchased() {
        // randomChoice 1 starts billing. With no billing service the app toasts that it is
        // unavailable and logs the product as not purchased, and no purchase screen is started.
        MainActivity a = launchWith(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In-app billing service is unavailable"));
        assertEquals("amplify.ad_mob", ShadowLog.getLogsForTag("Not purchased").get(0).msg);
        assertFalse(a.billingProcessor.isPurchased("amplify.ad_mob"));
        // no billing service binds, so billing never initializes
        assertTrue(ShadowLog.getLogsForTag("onBillingInitialized").isEmpty());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("onProductPurchased").isEmpty());
    }

    @Test
    public void destroyResetsThePlayerAndClearsNotifications() {
        // setup runs the full lifecycle before the teardown. Destroy must then set the stored
        // player back to offline and cancel notification 7.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        PreferencesUtility prefs = PreferencesUtility.getInstance(app());
        prefs.setPlayer("online_player");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification());
        c.pause().stop().destroy();
        assertEquals("offline_player", prefs.getPlayer());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void headerDetailsNeedAConnectionOnline() {
        // Toasts from launch are cleared first. Calls offline, and online with a network, show no
        // toast. Removing the active network makes the online call toast the internet error.
        MainActivity a = launch(MainActivity.class, null);
        ShadowToast.reset();
        a.setDetailsToHeader();
        PreferencesUtility.getInstance(a).setPlayer("online_player");
        a.setDetailsToHeader();
        assertNull(ShadowToast.getLatestToast());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.setDetailsToHeader();
        assertEquals(a.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
    }
}
