/*
 * Shows a trending screen as two swipeable tabs, Hindi first and English second, each a fragment
 * held by the inner ViewPagerAdapter and labelled through the TabLayout. onCreate wires the pager
 * and tabs, sets up the toolbar with back navigation, turns on Firebase analytics and starts a
 * BillingProcessor that reports back to this activity. Billing state gates advertising: the
 * AdColony listener in InitAdMob shows a filled interstitial only while the "amplify.ad_mob"
 * product is not purchased and adMode equals randomAd. Closing that ad opens a dialog offering to
 * buy the product, and both dialog answers are logged to Firebase under the TAG key.
 */
package in.veltetix.amplifymusicpro.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEToolbarCustomizer;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.TredingAdapter;
import in.veltetix.amplifymusicpro.fragments.FragmentEnglish;
import in.veltetix.amplifymusicpro.fragments.FragmentHindi;
import in.veltetix.amplifymusicpro.utils.Helpers;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The two ATE customizer interfaces let the theme engine ask this activity for its theme, toolbar
 * colour and key, while IBillingHandler receives the BillingProcessor callbacks.
 */
public class TrendingActivity extends BaseActivity
        implements ATEActivityThemeCustomizer, ATEToolbarCustomizer, BillingProcessor.IBillingHandler {
    private static final String TAG = "TrendingActivity";
    private static final int randomAd = 1;
    private GridLayoutManager layoutManager;
    private PreferencesUtility mPreferences;
    private TredingAdapter mAdapter;
    private RecyclerView.ItemDecoration itemDecoration;
    private BottomNavigationView bottomNavigationView;
    private FirebaseAnalytics mFirebaseAnalytics;
    ViewPager playlistPager;
    private TabLayout tabLayout;

    /**
     * Created in onCreate and read by the billing callbacks, the dialog's purchase button and the
     * ad listener, so all of those depend on onCreate having run first.
     */
    BillingProcessor billingProcessor;
    /**
     * Compared with randomAd before an interstitial is shown, so an ad appears only when the two
     * values match.
     */
    int adMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending);
        mPreferences = PreferencesUtility.getInstance(this);


        final Toolbar toolbar = findViewById(R.id.toolbar);
        playlistPager = findViewById(R.id.playlistpager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter is attached before setupWithViewPager because the tabs take their labels
        // from the adapter's getPageTitle values.
        createViewPager(playlistPager);
        tabLayout.setupWithViewPager(playlistPager);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Random random = new Random();
        adMode = random.nextInt(2);
        adMode = randomAd;


        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.trending);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
            ab.setDisplayHomeAsUpEnabled(true);
        }
        PreferencesUtility.showBackground(this);
        // The toast only warns the user; billing setup below still goes ahead when the service
        // check fails.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        billingProcessor = new BillingProcessor(getApplicationContext(),
                "YOUR_LICENSE_KEY",
                "YOUR_MERCHANT_ID", this);
        // Connects to the billing service, and onBillingInitialized is called back once it is
        // ready.
        billingProcessor.initialize();

    }


    @Override
    public boolean onSupportNavigateUp() {
        // Handles the toolbar's up arrow the same way as the back key, then returns the superclass
        // result.
        onBackPressed();

        return super.onSupportNavigateUp();
    }

    /**
     * Pages follow the order of the addFrag calls, so Hindi is position 0 and English is position
     * 1, and the tab labels follow the same order.
     */
    private void createViewPager(ViewPager viewPager) {
        Fragment fragmentEnglish = new FragmentEnglish();
        Fragment fragmentHindi = new FragmentHindi();
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(fragmentHindi, "Hindi");
        adapter.addFrag(fragmentEnglish, "English");
        viewPager.setAdapter(adapter);

    }

    @Override
    public int getToolbarColor() {
        return 0;
    }

    @Nullable
    @Override
    public String getATEKey() {
        return Helpers.getATEKey(TrendingActivity.this);
    }

    @Override
    public int getLightToolbarMode() {
        return 2;
    }

    @Override
    @StyleRes
    public int getActivityTheme() {
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false);
        return R.style.AppThemeLight;
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Each billing callback asks whether "amplify.ad_mob" has been bought, which is the
        // product that the purchase dialog and the ad listener also check.
        if (!billingProcessor.isPurchased("amplify.ad_mob")) {
            // no ad is started here
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if (!billingProcessor.isPurchased("amplify.ad_mob")) {
            // no ad is started here
        }
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        if (!billingProcessor.isPurchased("amplify.ad_mob")) {
            // no ad is started here
        }

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the offer to buy ad removal. "Yes" logs the choice and starts the purchase flow,
     * whose result arrives through onProductPurchased or onBillingError, and "Remind Me Later"
     * only logs the choice.
     */
    private void requestToRemoveAd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remove_ad_title));
        builder.setMessage(getString(R.string.remove_ad_description));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString(TAG, "requestToRemoveAd=YES");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
                try {
                    billingProcessor.purchase(TrendingActivity.this, "amplify.ad_mob");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString(TAG, "requestToRemoveAd=LATER");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
            }
        });
        // Not cancelable, so the dialog can only close through one of its two buttons, and every
        // dismissal is logged.
        builder.setCancelable(false);
        // Activity.isDestroyed exists only from API 17, so on older devices the dialog is never
        // shown. On newer devices the check avoids showing a dialog for an activity that has
        // already been destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !TrendingActivity.this.isDestroyed())
            builder.create().show();
    }

    private void InitAdMob() {
        try {
            // AdColony is configured with the app and zone IDs before any request, and the same
            // zone ID is used for the request below.
            AdColony.configure(this, getString(R.string.app_id), getString(R.string.zone_id));
            AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                    // Even when an ad is filled, it is shown only if ad removal has not been
                    // purchased and adMode matches randomAd.
                    if (!billingProcessor.isPurchased("amplify.ad_mob")
                            && adMode == randomAd) {
                        adColonyInterstitial.show();
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                    super.onClosed(adColonyInterstitial);
                    // Each closed interstitial is followed by the offer to remove ads.
                    requestToRemoveAd();
                }
            };
            AdColony.requestInterstitial(getString(R.string.zone_id), listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i of each list describes the
     * same page. addFrag appends to both lists, which keeps them the same length. getItem and
     * getPageTitle throw IndexOutOfBoundsException for a position outside 0 to getCount() minus 1.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }



}
