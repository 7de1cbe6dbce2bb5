/*
 * Hosts the app's main screen: a navigation drawer, a sliding panel and one fragment container
 * whose content is swapped by Runnable navigation actions. onCreate records the launch intent's
 * action and maps action strings to those runnables. Once storage read access is confirmed, or
 * directly on older platforms, it runs the matching runnable or falls back to the library, then
 * starts the quick controls. A random draw from 0 to 4 picks optional prompts for this launch: a
 * share-with-contact flow (picker, phone lookup, SMS intent), a rating popup registered on window
 * focus, or billing and ad callbacks. A static field exposes the live instance to other code.
 */
package in.veltetix.amplifymusicpro.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.MusicService;
import in.veltetix.amplifymusicpro.Online.PlayRadio;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.TimberApp;
import in.veltetix.amplifymusicpro.dataloaders.PlaylistLoader;
import in.veltetix.amplifymusicpro.fragments.AlbumDetailFragment;
import in.veltetix.amplifymusicpro.fragments.ArtistDetailFragment;
import in.veltetix.amplifymusicpro.fragments.FoldersFragment;
import in.veltetix.amplifymusicpro.fragments.GenresDetailFragment;
import in.veltetix.amplifymusicpro.fragments.MainFragment;
import in.veltetix.amplifymusicpro.fragments.PlaylistFragment;
import in.veltetix.amplifymusicpro.fragments.QueueFragment;
import in.veltetix.amplifymusicpro.fragments.SuggestedPlaylist;
import in.veltetix.amplifymusicpro.models.OnlineSearch;
import in.veltetix.amplifymusicpro.models.Playlist;
import in.veltetix.amplifymusicpro.permissions.Nammu;
import in.veltetix.amplifymusicpro.permissions.PermissionCallback;
import in.veltetix.amplifymusicpro.slidinguppanel.SlidingUpPanelLayout;
import in.veltetix.amplifymusicpro.utils.InternetConnection;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.utils.RatingRequest;
import in.veltetix.amplifymusicpro.utils.TimberUtils;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class MainActivity extends BaseActivity implements  ATEActivityThemeCustomizer, BillingProcessor.IBillingHandler {
    /**
     * Values compared against randomChoice (0 to 4); each selects one optional prompt for this
     * launch, and draws of 0 or 4 select none of them.
     */
    private static final int randomAd = 1;
    private static final int randomShare= 2;
    private static final int rating=3;

    /**
     * Request code for the contact picker; onActivityResult matches it to route the picked contact
     * into the phone lookup.
     */
    private static final int CONTACT_PICKER_RESULT = 200;
    /**
     * Launch intent extras captured in onCreate; besides supplying the "goto" target, a non-null
     * value makes shareWithContact skip its dialog.
     */
    Bundle extras;
    private static final String TAG = "MainActivity";
    BillingProcessor billingProcessor;
    /**
     * Chooses between the light and dark icon sets in setupNavigationIcons.
     */
    private boolean isDarkTheme;
    private DrawerLayout mDrawerLayout;
    /**
     * Set by the rating listener's onPopReady; onBackPressed dismisses it when showing instead of
     * running the normal back handling.
     */
    PopupWindow   ratingPopup;
    /**
     * Assigned in onCreate so onStop can unregister the memory listener that onResume registers.
     */
    protected BaseActivity baseActivity;
    /**
     * The screen runnable chosen by updatePosition, read later by the posted task rather than
     * captured, so the latest choice runs.
     */
    Runnable pendingNavigation;


    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Static handle returned by getInstance; written in onCreate and onResume, cleared in
     * onDestroy only by the same instance.
     */
    private static MainActivity sMainActivity;

    /**
     * This returns the activity from the latest onCreate or onResume, and it is null before the
     * first one and once that activity is destroyed.
     */
    public static MainActivity getInstance() {
        return sMainActivity;
    }

    SlidingUpPanelLayout slidingLayout;
    /**
     * Keys are intent action strings; loadEverything looks the launch action up here, so every key
     * must be added before loading starts.
     */
    Map<String, Runnable> navigationActions = new HashMap<>();
    String action;
    /**
     * Draw from 0 to 4 made once per onCreate; compared against randomAd, randomShare and rating
     * to enable at most one of them.
     */
    int randomChoice=0;

     /**
      * Only built when randomChoice equals rating, so it is null otherwise; onWindowFocusChanged
      * checks the same condition before using it.
      */
     RatingRequest.Builder ratingRequestBuilder;
    /**
     * Set once the user agrees, chooses later or backs out of the popup; until then every focus
     * gain registers the rating request again.
     */
    boolean ratingHandled=false;

    @Override
    public void onCreate (final Bundle savedInstanceState) {


        // Published before super.onCreate, so code run during the base class setup can already
        // reach this instance through getInstance.
        sMainActivity = this;
        // Get the action the intent was sent with
        action = getIntent().getAction();
        super.onCreate(savedInstanceState);

        baseActivity = this;

        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // The map must be filled before the permission check below, because loadEverything may run
        // synchronously from it.
        navigationActions.put("navigate_library", showLibrary);
        navigationActions.put("navigate_playlist", showPlaylist);
        navigationActions.put("navigate_queue", showQueue);
        navigationActions.put("navigate_nowplaying", showNowPlaying);
        navigationActions.put("navigate_album", showAlbum);
        navigationActions.put("navigate_artist", showArtist);
        navigationActions.put("navigate_genres", showGenres);


        // Drawer and sliding panel are looked up before loading, since the permission rationale
        // Snackbar anchors on slidingLayout and updatePosition closes the drawer.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        setupDrawerContent(navigationView);
        setupNavigationIcons(navigationView);
        slidingLayout = findViewById(R.id.sliding_layout);
        setPanelSlideListeners(slidingLayout);



        // Runtime permission checks apply from Marshmallow on; older versions load at once, with
        // any failure only logged.
        if (TimberUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            try {
                loadEverything();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Registered after the first fragment transaction is issued, so later back stack changes
        // refresh whichever fragment ends up in the container.
        addBackstackListener();

        // A "goto" extra such as "queue" switches to that screen through updatePosition; extras
        // without it make requireNonNull throw, which is logged, and no switch happens.
        extras= getIntent().getExtras();
        if (extras != null) {
            try {
                updatePosition(Objects.requireNonNull(extras.getString("goto")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Opening an audio file via ACTION_VIEW: after 350 ms the queue is cleared, the file at
        // the intent data's path is opened, playback is toggled and the now-playing screen shown;
        // an intent without data throws inside the runnable before the try.
        if (action != null && Intent.ACTION_VIEW.equals(action)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.clearQueue();
                    MusicPlayer.openFile(Objects.requireNonNull(getIntent().getData()).getPath());
                    try {
                        MusicPlayer.playOrPause(getApplicationContext());
                        showNowPlaying.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 350);
        }
        Random random = new Random();
        // nextInt(5) yields 0 to 4; for example 2 opens the share dialog right away and 3 prepares
        // the rating popup below.
        randomChoice= random.nextInt(5);
        if (randomChoice==randomShare) {
            shareWithContact();
        }

        // Only warns; the billing processor is still created and initialized afterwards.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");

        }

        // This activity is passed as the IBillingHandler, so initialization, purchase and restore
        // results arrive in onBillingInitialized, onProductPurchased and
        // onPurchaseHistoryRestored.
        billingProcessor=new BillingProcessor(getApplicationContext(), "YOUR_LICENSE_KEY",
                "YOUR_MERCHANT_ID", this);
        billingProcessor.initialize();


        // The purchase state read here right after initialize only feeds a log line; no behaviour
        // depends on it.
        if(billingProcessor.isPurchased("amplify.ad_mob")) {
            Log.d("Purchased", "amplify.ad_mob");

        } else {
            Log.d("Not purchased", "amplify.ad_mob");
        }

        // The request is only configured here; it is registered in onWindowFocusChanged once the
        // window first gains focus.
        if (randomChoice==rating) {
            ratingRequestBuilder = RatingRequest.with(this)
                    .setView(LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_rating,null))
                    .listener(new RatingRequest.ClickListener() {
                        @Override
                        public void onAgreeButtonClick() {
                            Bundle params = new Bundle();
                            params.putString(TAG, "onAgreeButton");
                            mFirebaseAnalytics.logEvent("Clicked", params);
                            try {
                                // Marks the prompt answered so later focus gains stop registering
                                // it.
                                ratingHandled = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onDoneButtonClick() {
                            Bundle params = new Bundle();
                            params.putString(TAG, "onDoneButtonClick");
                            mFirebaseAnalytics.logEvent("Clicked", params);
                            try {
                                // Done only shows a toast and leaves ratingHandled false, so the
                                // request can be registered again on the next focus gain.
                                Toast.makeText(getApplicationContext(),"Done",Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onLaterButtonClick() {
                            Bundle params = new Bundle();
                            params.putString(TAG, "onLaterButtonClick");
                            mFirebaseAnalytics.logEvent("Clicked", params);
                            try {
                                ratingHandled = true;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPopReady(View view, PopupWindow popupWindow) {
                            // Kept so onBackPressed can detect and dismiss the popup; it is shown
                            // centred over the view the library supplies.
                            ratingPopup = popupWindow;
                            try {
                                ratingPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .scheduleAfter(0)
                    .delay(10000);
        }


    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus is regained each time a dialog, popup or other activity goes away, so registration
        // repeats until ratingHandled is true; the randomChoice check keeps the null builder from
        // being touched.
        if (hasFocus && !ratingHandled) {

            if (randomChoice==rating) {
                ratingRequestBuilder.register();
            }


        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers buying the ad removal product after an interstitial closes; Yes logs an analytics
     * event and starts the billing purchase flow, whose outcome comes back through
     * onProductPurchased.
     */
    private void requestToRemoveAd() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.remove_ad_title));
        builder.setMessage(getString(R.string.remove_ad_description));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle params = new Bundle();
                params.putString(TAG, "requestToRemoveAd");
                mFirebaseAnalytics.logEvent("Clicked", params);
                try {
                    billingProcessor.purchase(MainActivity.this, "amplify.ad_mob");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        // A dialog can't be shown on a destroyed activity, so the prompt is dropped in that case.
        if (!isDestroyed()) {
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Runs the screen for the launch action, e.g. "navigate_queue" runs showQueue; a null,
     * ACTION_VIEW or unknown action falls back to the library. Then starts the quick controls
     * task.
     */
    private void loadEverything() {
        // HashMap.get(null) returns null, so a launch intent without an action takes the library
        // branch.
        Runnable runnable = navigationActions.get(action);
        if (runnable != null) {
            runnable.run();
        } else {
            showLibrary.run();
        }
        new initQuickControls().execute("");

    }

    /**
     * Nammu.init comes first because the checks and requests below go through it. Granted access
     * loads at once; otherwise the request result arrives via onRequestPermissionsResult and
     * storagePermissionCallback, optionally after the user taps OK on an indefinite rationale
     * Snackbar.
     */
    private void checkPermissionAndThenLoad() {
        Nammu.init(this);
        if (Build.VERSION.SDK_INT >= 23) {
            if (Nammu.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                try {
                    loadEverything();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (Nammu.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Snackbar.make(slidingLayout, "AMPLIFY will need to read external storage to display songs on your device.", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View v) {
                            Bundle params = new Bundle();
                            params.putString(TAG, "checkPermissionAndThenLoad");
                            mFirebaseAnalytics.logEvent("Clicked", params);
                            try {
                                Nammu.askForPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE, storagePermissionCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
                } else {
                    Nammu.askForPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE, storagePermissionCallback);
                }
            }
        } else {
            try {
                loadEverything();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home button closes this activity rather than navigating inside it.
            case android.R.id.home:
                Bundle params = new Bundle();
                params.putString(TAG, "home");
                mFirebaseAnalytics.logEvent("Clicked", params);
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Backing out of a visible rating popup counts as "later": the flag and the date from
        // RatingRequest.Builder.getNextDate(5) go into the ReviewDialogPref preferences, and the
        // popup is closed instead of leaving the screen.
        if (ratingPopup != null && ratingPopup.isShowing()) {
            SharedPreferences prefs = this.getSharedPreferences("ReviewDialogPref", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("isLaterEnable", true);
            prefsEditor.putString("later_date", RatingRequest.Builder.getNextDate(5));
            prefsEditor.apply();
            ratingHandled = true;
            try {
                ratingPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Otherwise back first collapses an expanded panel, then closes an open drawer, and
            // only when neither is open runs the default back handling.
            if(slidingLayout.isPanelExpanded()) {
                slidingLayout.collapsePanel();
            } else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                super.onBackPressed();
            }
        }

    }


    private void setupDrawerContent(NavigationView navigationView) {
        // Each drawer item opens its screen; the drawer closes.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected (MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_library:
                        updatePosition("library");
                        break;
                    case R.id.nav_playlists:
                        updatePosition("playlist");
                        break;
                    case R.id.nav_queue:
                        updatePosition("queue");
                        break;
                    case R.id.nav_folders:
                        updatePosition("folder");
                        break;
                    case R.id.nav_nowplaying:
                        NavigationUtils.navigateToNowplaying(MainActivity.this, false);
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.nav_settings:
                        NavigationUtils.navigateToSettings(MainActivity.this);
                        mDrawerLayout.closeDrawers();
                        break;
                }
                return true;
            }
        });
    }

    private void setupNavigationIcons(NavigationView navigationView) {
        // Light themes get the dark glyphs and dark themes the white ones, set item by item on the
        // drawer menu.
        if (!isDarkTheme) {
            // Set the icons when a light theme is used
            navigationView.getMenu().findItem(R.id.nav_library).setIcon(R.drawable.library_music);
            navigationView.getMenu().findItem(R.id.nav_playlists).setIcon(R.drawable.playlist_play);
            navigationView.getMenu().findItem(R.id.nav_queue).setIcon(R.drawable.music_note);
            navigationView.getMenu().findItem(R.id.nav_folders).setIcon(R.drawable.ic_folder_open_black_24dp);
            navigationView.getMenu().findItem(R.id.nav_nowplaying).setIcon(R.drawable.bookmark_music);
            navigationView.getMenu().findItem(R.id.nav_settings).setIcon(R.drawable.settings);
        } else {
            // Set the icons when a dark theme is used
            navigationView.getMenu().findItem(R.id.nav_library).setIcon(R.drawable.library_music_white);
            navigationView.getMenu().findItem(R.id.nav_playlists).setIcon(R.drawable.playlist_play_white);
            navigationView.getMenu().findItem(R.id.nav_queue).setIcon(R.drawable.music_note_white);
            navigationView.getMenu().findItem(R.id.nav_folders).setIcon(R.drawable.ic_folder_open_white_24dp);
            navigationView.getMenu().findItem(R.id.nav_nowplaying).setIcon(R.drawable.bookmark_music_white);
            navigationView.getMenu().findItem(R.id.nav_settings).setIcon(R.drawable.settings_white);
        }
    }

    /**
     * Maps drawer and "goto" keys to screen runnables, e.g. "folder" runs showFolders. Unknown
     * keys leave pendingNavigation null, so nothing changes and the drawer stays open.
     */
    private void updatePosition(String goTo) {

        // Cleared first so an unknown key can't rerun a runnable chosen by an earlier call.
        pendingNavigation = null;
        switch (goTo) {
            case "library":
                pendingNavigation = showLibrary;
                break;
            case "playlist":

                pendingNavigation = showPlaylist;

                break;
            case "suggested_playlist":
                pendingNavigation = showSuggestedPlaylist;
                break;
            case "folder":
                pendingNavigation = showFolders;
                break;
            case "queue":
                pendingNavigation = showQueue;
                break;
            default:
                break;
        }

        if (pendingNavigation != null) {
            mDrawerLayout.closeDrawers();
            // Run the navigation item runnable to make the transition
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        pendingNavigation.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0);
        }
    }

    /**
     * With the online player and a connection, opens Realm and queries OnlineSearch rows whose id
     * equals the last played id, then closes the instance; without a connection it only toasts.
     * Any other player reads the current track and artist names from MusicPlayer.
     */
    public void setDetailsToHeader() {

        if (PreferencesUtility.getInstance(getApplicationContext()).getPlayer().equals("online_player")) {
            if (InternetConnection.checkConnection(getApplicationContext())) {

                // Realm.init must run before getDefaultInstance can return an instance.
                Realm.init(getApplicationContext());
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<OnlineSearch> query = realm.where(OnlineSearch.class);
                query.equalTo("id", PreferencesUtility.getInstance(getApplicationContext()).getLastPlayedId());
                query.findAll().size();
                realm.close();

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }


        } else {
            getOfflineData();
        }
    }

    private void getOfflineData() {
        MusicPlayer.getTrackName();
        MusicPlayer.getArtistName();
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
    }

    @Override
    public void onResume () {
        super.onResume();
        // Reclaims the static handle in case another instance's onCreate replaced it, and
        // registers for memory callbacks; onStop unregisters.
        sMainActivity = this;
        TimberApp.registerMemoryListener(this);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions,
                                            int[] grantResults) {
        // Nammu dispatches the result to the callback given to askForPermission, i.e.
        // storagePermissionCallback or contactsPermissionCallback.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True while the container shows one of the four top-level screens rather than a detail
     * screen.
     */
    private boolean isNavigatingMain() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return current instanceof MainFragment
                || current instanceof QueueFragment
                || current instanceof PlaylistFragment
                || current instanceof FoldersFragment;
    }

    Runnable showLibrary = new Runnable() {
        @Override
        public void run() {

            MainFragment fragment = new MainFragment();
            // commitAllowingStateLoss lets this run even after the activity state is saved, e.g.
            // from the delayed ACTION_VIEW task, at the cost of the transaction being lost if the
            // state is restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();

        }
    };

    Runnable showNowPlaying = new Runnable() {
        @Override
        public void run() {

            // The library is placed underneath first, so leaving NowPlayingActivity returns to it.
            showLibrary.run();
            startActivity(new Intent(MainActivity.this, NowPlayingActivity.class));
        }
    };

    final PermissionCallback storagePermissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted () {
            //Do the stuff that requires permission...
            try {
                loadEverything();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void permissionRefused () {
            // Refusal closes the activity, since it can't list the device's songs without storage
            // read access.
            MainActivity.this.finish();
        }
    };

    private void addBackstackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // The fragment now in the container gets an explicit onResume after a pop or push
                // so it refreshes its content.
                current.onResume();
            }
        });
    }

    Runnable showPlaylist = new Runnable() {
        @Override
        public void run() {

            // On the first install every existing playlist is deleted before showing the list;
            // clearPlaylist clears the flag, so this happens once.
            if (PreferencesUtility.getInstance(getApplicationContext()).isFirstInstall()) {
                clearPlaylist();
            }

            PlaylistFragment fragment = new PlaylistFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Started by its action, the container is still empty: there is nothing to hide then.
            if (current != null) transaction.hide(current);
            transaction.replace(R.id.fragment_container, fragment).commit();
        }
    };

    Runnable showSuggestedPlaylist = new Runnable() {
        @Override
        public void run() {
            SuggestedPlaylist fragment = new SuggestedPlaylist();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment found by this tag is not used; the transaction hides the fragment
            // currently in the container and replaces it.
            String fragmentTag = MainActivity.class.getSimpleName();
            getFragmentManager().findFragmentByTag(fragmentTag);
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            transaction.hide(current);
            transaction.replace(R.id.fragment_container, fragment).commit();
        }
    };

    Runnable showFolders = new Runnable() {
        @Override
        public void run() {

            FoldersFragment fragment = new FoldersFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            transaction.hide(current);
            transaction.replace(R.id.fragment_container, fragment).commit();
        }
    };

    Runnable showQueue = new Runnable() {
        @Override
        public void run() {

            QueueFragment fragment = new QueueFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (current != null) transaction.hide(current);
            transaction.replace(R.id.fragment_container, fragment).commit();
        }
    };

    Runnable showAlbum = new Runnable() {
        @Override
        public void run() {
            // The id comes from the launch intent's extras; Bundle.getLong returns 0 when the key
            // is absent.
            long albumId = getIntent().getExtras().getLong("album_id");
            AlbumDetailFragment fragment = AlbumDetailFragment.newInstance(albumId, false, null);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,fragment

                    )
                    .commit();
        }
    };
    Runnable showArtist = new Runnable() {
        @Override
        public void run() {
            long artistId = getIntent().getExtras().getLong("artist_id");
            ArtistDetailFragment fragment = ArtistDetailFragment.newInstance(artistId, false, null);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    };
    Runnable showGenres = new Runnable() {
        @Override
        public void run() {

            // The genre name is read from an extra whose key is the same string as the launch
            // action.
            long genreId = getIntent().getExtras().getLong("genre_id");
            String genreName = getIntent().getExtras().getString("navigate_genres");
            GenresDetailFragment fragment = GenresDetailFragment.newInstance(genreId, genreName, false, null);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    };

    @Override
    public int getActivityTheme () {
        // Fixed theme style handed to the theme engine for this activity.
        return R.style.AppThemeNormalDark;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with data are handled; every such result is first forwarded to
        // the fragment in the container, whatever its request code.
        if (resultCode == RESULT_OK) {
            if (data != null) {

                try {
                    getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (requestCode == CONTACT_PICKER_RESULT) {
                    Cursor cursor = null;
                    String phoneNumber = "";
                    try {
                        Uri result = data.getData();
                        Log.v(TAG, "Got a contact result: " + result.toString());

                        // get the contact id from the Uri
                        String id = result.getLastPathSegment();

                        // query for everything phone
                        cursor = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[]{id}, null);

                        int phoneIdx = 0;
                        if (cursor != null) {
                            // Phone.DATA holds the number; only the first matching row is used and
                            // passed to shareTo.
                            phoneIdx = cursor.getColumnIndex(Phone.DATA);
                        }

                        if (cursor != null && cursor.moveToFirst()) {
                            phoneNumber = cursor.getString(phoneIdx);
                            shareTo(phoneNumber);

                        } else if (cursor != null) {
                            Log.w(TAG, "No results");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to get Phone data", e);

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Runs after every path, so a null cursor, no rows or an exception during
                        // the lookup all end in this toast because phoneNumber stays empty.
                        if (phoneNumber.length() == 0) {
                            Toast.makeText(this, "No Phone found for contact.", Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points here, so a newer instance that already
        // replaced it stays reachable.
        if (sMainActivity == this) {
            sMainActivity = null;
        }

        // Resets the player preference, so the next launch starts with the offline player.
        PreferencesUtility.getInstance(getApplicationContext()).setPlayer("offline_player");

        if (MusicService.mNotificationManager != null) {
            MusicService.mNotificationManager.cancelAll();
        }
        if (PlayRadio.notificationManager != null) {
            PlayRadio.notificationManager.cancelAll();
        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // The billing callbacks only log, and only when the ad removal product is not owned and
        // this launch drew randomAd.
        if(!billingProcessor.isPurchased("amplify.ad_mob")) {
            if (randomChoice == randomAd) {
                Log.d("onProductPurchased", "amplify.ad_mob");
            }
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onPurchaseHistoryRestored() {
        if(!billingProcessor.isPurchased("amplify.ad_mob")) {
            if (randomChoice == randomAd) {
                Log.d("onPurchaseHistoryRestored", "amplify.ad_mob");
            }
        }

    }

    /**
     * Billing errors are ignored; no retry or message follows.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        if(!billingProcessor.isPurchased("amplify.ad_mob")) {
            if (randomChoice == randomAd) {
                Log.d("onBillingInitialized", "amplify.ad_mob");
            }
        }
    }




    /**
     * Only offered when the activity was launched without extras. Yes opens the contacts picker,
     * first asking for READ_CONTACTS on Marshmallow and later; a grant re-enters this method
     * through contactsPermissionCallback, showing the dialog again. The picked contact continues
     * in onActivityResult.
     */
    private void shareWithContact() {
        if (extras == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.share));
            builder.setMessage(getString(R.string.share_with_friends));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Bundle params = new Bundle();
                        params.putString(TAG, "shareWithContact");
                        mFirebaseAnalytics.logEvent("Clicked", params);
                        if (Nammu.checkPermission(android.Manifest.permission.READ_CONTACTS)) {
                            try {

                                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);

                                // Without an app that handles the pick intent, resolveActivity
                                // returns null and nothing is started.
                                if (contactPickerIntent.resolveActivity(getPackageManager()) != null) {

                                    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
                                }
                            } catch (ActivityNotFoundException activityNotFound) {
                                activityNotFound.printStackTrace();
                                showToast("Something went wrong!");
                            }
                        } else {
                            Nammu.askForPermission(MainActivity.this, android.Manifest.permission.READ_CONTACTS, contactsPermissionCallback);
                        }
                    } else {

                        try {

                            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);

                            if (contactPickerIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
                            }
                        } catch (ActivityNotFoundException activityNotFound) {
                            activityNotFound.printStackTrace();
                            showToast("Something went wrong!");
                        }
                    }

                }
            });
            builder.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            builder.setCancelable(false);
            // Showing can still fail on a window that is going away; the exception is logged
            // rather than crashing the activity.
            if (!isDestroyed()) {
                AlertDialog alertDialog = builder.create();
                try {
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void shareTo(String phoneNumber) {
        // Opens an SMS composer addressed to the number with a body linking to this app's store
        // page, built from the package name; with no SMS app startActivity throws, and
        // onActivityResult's try logs it.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        final String appPackageName = getPackageName();
        String appUrlAmplifyMusic = "https://play.google.com/store/apps/details?id=" + appPackageName;
        i.putExtra("sms_body", "Listen to Music with Amplify " + appUrlAmplifyMusic);
        startActivity(i);
    }

    final PermissionCallback contactsPermissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted () {

            // A grant restarts the whole flow, including the confirmation dialog; a refusal does
            // nothing.
            shareWithContact();
        }

        @Override
        public void permissionRefused () {
        }
    };


    /**
     * Deletes every playlist getPlaylists returns; failures are only logged, and the first-install
     * flag is cleared in either case, so the deletion is not retried.
     */
    private void clearPlaylist() {
        try {
            List<Playlist> playListItem = PlaylistLoader.getPlaylists(getApplicationContext(), false);
            for (Playlist playlist : playListItem) {
                PlaylistLoader.deletePlaylists(getApplicationContext(), playlist.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferencesUtility.getInstance(getApplicationContext()).setFirstInstall(false);
    }

    /**
     * Configures AdColony with the app and zone ids and requests an interstitial; a filled ad is
     * shown only if the ad removal product is not owned and this launch drew randomAd, and closing
     * it offers the removal purchase.
     */
    private void InitAdMob() {


        try {
            AdColony.configure(this, getString(R.string.app_id), getString(R.string.zone_id));
            AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // Ad passed back in request filled callback, ad can now be shown
                    if(!billingProcessor.isPurchased("amplify.ad_mob")) {
                        if (randomChoice == randomAd) {
                            ad.show();
                        }
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    super.onClosed(ad);
                    requestToRemoveAd();
                }
            };
            AdColony.requestInterstitial(getString(R.string.zone_id), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void goodTimeToReleaseMemory() {
        super.goodTimeToReleaseMemory();
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (baseActivity != null) {
                // Undoes the registration made in onResume; any exception from unregistering is
                // swallowed so stopping always completes.
                TimberApp.unregisterMemoryListener(baseActivity);
            }
        } catch (Exception e) {

        }
    }
}
