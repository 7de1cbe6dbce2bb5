/*
 * Lists video files and plays the chosen one through the adapter. onCreate sets up analytics and
 * the billing processor. It then calls initCreate, which reads the "fromRecorded" extra and
 * prepares the RecyclerView, and only after that calls getVideoList, which relies on both.
 * getVideoList builds the shared videos list and hands it, with this activity, to VideoAdapter.
 * The billing callbacks and the AdColony listener in InitAdMob check the "amplify.ad_mob"
 * purchase, and closing an interstitial leads to requestToRemoveAd, whose purchase result comes
 * back through onProductPurchased.
 */
package in.veltetix.amplifymusicpro.Video;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.Videos;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class VideoActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * onCreate finally assigns this value to adChoice, and the interstitial listener shows an ad
     * only when adChoice equals 1.
     */
    private static final int randomAd = 1;
    private static final String TAG = "VideoActivity";
    RecyclerView recyclerView;
    BillingProcessor billingProcessor;
    /**
     * Filled by getVideoList and passed by reference to VideoAdapter, which removes entries from
     * this same list when a video is deleted. getVideoList only appends and never clears it.
     */
    List<Videos> videos = new ArrayList<>();
    /**
     * When true, getVideoList skips the MediaStore query, so only the mp4 files from the app's own
     * folder are listed.
     */
    boolean fromRecorded = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    int adChoice = 0;

    /**
     * Must run before getVideoList, because it assigns recyclerView and sets fromRecorded, and
     * getVideoList uses both.
     */
    private void initCreate() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.videos);
        }

        // getExtras returns null when the intent carries no extras, in which case fromRecorded
        // keeps its default of false.
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            fromRecorded = extras.getBoolean("fromRecorded", false);
        }


        recyclerView = findViewById(R.id.video_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // This only warns the user; the activity still creates and initializes the billing
        // processor below.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        Random random = new Random();
        // nextInt(2) yields 0 or 1, but the next line sets adChoice to randomAd in any case.
        adChoice = random.nextInt(2);
        adChoice = randomAd;
        billingProcessor = new BillingProcessor(getApplicationContext(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", "YOUR_MERCHANT_ID", this);
        // The billing library reports back asynchronously through this activity's IBillingHandler
        // methods, starting with onBillingInitialized.
        billingProcessor.initialize();

        initCreate();
        getVideoList();
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferencesUtility.showBackground(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow, enabled in initCreate, arrives as android.R.id.home. It logs a
        // click and closes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                Bundle params = new Bundle();
                params.putString(TAG, "home");
                mFirebaseAnalytics.logEvent("Clicked", params);
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Folder files are collected first and reversed, and MediaStore rows are appended after them.
     * For example, a folder listing a.mp4 then b.mp4, plus one indexed video c, gives the order b,
     * a, c.
     */
    public void getVideoList() {
        Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The cursor loop below reads these columns by position: 1 is the display name, 2 is the
        // file path and 3 is the duration in milliseconds.
        String[] videoProjection = {MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        Cursor cursor = null;

        try {
            /* don't look for media stored video if you are looking for recorded video */
            if(!fromRecorded)
                cursor = getContentResolver().query(mediaUri, videoProjection, null, null, null);

            // The path ends with a slash, so appending a file name gives the full location.
            String path = Environment.getExternalStorageDirectory().toString()+"/Amplify/Song Smash/";
            File directory = new File(path);
            // listFiles returns null when the folder does not exist or is not a directory, which
            // skips the whole folder scan.
            File[] files = directory.listFiles();
            if (files != null) {
                Log.d("Files", "Size: "+ files.length);

                for (int i = 0; i < files.length; i++)
                {
                    // This is a case-sensitive substring test, so "clip.MP4" is skipped, while a
                    // name that has ".mp4" anywhere, such as "a.mp4.tmp", is included.
                    if(files[i].getName().contains(".mp4")) {
                        Log.d("Files", "FileName:" + files[i].getName());

                        String name = files[i].getName();
                        String location = path + files[i].getName();

                        Videos video = new Videos();
                        video.setName(name);
                        video.setLocation(location);
                        // VideoAdapter looks for "songmash" in the thumbnail and, when it finds
                        // it, shows a bundled drawable instead of extracting a frame.
                        video.setThumbnail("songmash");
                        // An empty duration makes the adapter hide the duration view for this row.
                        video.setDuration("");

                        videos.add(video);
                    }
                }
            }
            // This runs before the cursor rows are appended, so only the folder entries are
            // reversed.
            Collections.reverse(videos);

            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    Videos video = new Videos();
                    video.setName(cursor.getString(1));
                    video.setLocation(cursor.getString(2));
                    // The file path doubles as the thumbnail source, since the adapter extracts a
                    // frame from the location.
                    video.setThumbnail(cursor.getString(2));
                    video.setDuration(cursor.getString(3));
                    videos.add(video);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The activity itself is passed because the adapter's delete dialog needs an activity,
        // while the application context is used for starting activities.
        VideoAdapter videoAdapter = new VideoAdapter(getApplicationContext(), videos, this);
        recyclerView.setAdapter(videoAdapter);
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

        if (!billingProcessor.isPurchased("amplify.ad_mob")) {
            int choice = adChoice;
        }

    }

    private void getVideoFromRecorded() {
    }

    @Override
    public void onPurchaseHistoryRestored() {

        if (!billingProcessor.isPurchased("amplify.ad_mob")) {
            int choice = adChoice;
        }

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

        // This callback runs once billingProcessor.initialize() has finished, so isPurchased can
        // be queried from here on.
        if (!billingProcessor.isPurchased("amplify.ad_mob")) {
            int choice = adChoice;
        }

    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the user to buy ad removal. Choosing "Yes" starts the purchase flow, and the outcome
     * arrives in onProductPurchased or onBillingError. Because the dialog is not cancelable, the
     * user must pick one of the two buttons.
     */
    private void requestToRemoveAd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
        builder.setTitle(getString(R.string.remove_ad_title));
        builder.setMessage(getString(R.string.remove_ad_description));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle params = new Bundle();
                params.putString(TAG, "requestToRemoveAd");
                mFirebaseAnalytics.logEvent("Clicked", params);
                try{
                    billingProcessor.purchase(VideoActivity.this, "amplify.ad_mob");
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });
        builder.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);

        // isDestroyed needs API 17, so on older devices the dialog is never shown. The check also
        // avoids showing a dialog from a destroyed activity, which fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) {
            builder.create().show();
        }
    }
    /**
     * Configures AdColony with the app and zone ids, then requests one interstitial for that zone.
     * The listener decides whether to show it once it is filled.
     */
    private void InitAdMob(){
        try{
            AdColony.configure(this, getString(R.string.app_id), getString(R.string.zone_id));
            AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // An ad is shown only when the ad-removal product has not been purchased and
                    // adChoice is 1.
                    if (!billingProcessor.isPurchased("amplify.ad_mob") && adChoice == 1) {
                        ad.show();
                    }
                }

                @Override
                public void onClosed(final AdColonyInterstitial ad) {
                    super.onClosed(ad);
                    // Each time an interstitial closes, the user is offered the purchase that
                    // removes ads.
                    requestToRemoveAd();
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    super.onRequestNotFilled(zone);
                }
            };
            AdColony.requestInterstitial(getString(R.string.zone_id), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
