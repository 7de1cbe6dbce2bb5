/*
 * Shows one trending entry, with its name and image, as a page of a pager. newInstance stores the
 * page index in the arguments. onCreateView uses that index to pick the entry from the static list
 * FragmentEnglish.trendings, binds the views and fills them through setUpPlaylistDetails, which
 * onViewCreated calls again. An index past the end of that list leaves the page with its layout's
 * defaults.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltetix.customresources.CustomTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.Trending;

public class EnglishTrendingPagerFragment extends Fragment {
    private static final String ARG_PAGE_NUMBER = "pageNumber";
    private Trending trending;
    private CustomTextView trendingName;
    private ImageView trendingImage;
    private int pageNumber;
    private View foreground;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    public EnglishTrendingPagerFragment() {
    }

    /**
     * Create the fragment here, because onCreateView reads the page index from getArguments
     * without a null check.
     */
    public static EnglishTrendingPagerFragment newInstance(int pageNumber) {
        EnglishTrendingPagerFragment fragment = new EnglishTrendingPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trending_pager, container, false);
        pageNumber = getArguments().getInt(ARG_PAGE_NUMBER);
        // For example, index 3 with three trendings fails 3 < 3, so no views are bound and
        // trending stays null.
        if (pageNumber < FragmentEnglish.trendings.size()) {
            trending = FragmentEnglish.trendings.get(pageNumber);
            trendingName = rootView.findViewById(R.id.name);
            trendingImage = rootView.findViewById(R.id.trending_image);
            foreground = rootView.findViewById(R.id.foreground);
            mContext = getContext();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            setUpPlaylistDetails();
        }
        return rootView;
    }

    private void setUpPlaylistDetails() {
        // The null checks make this do nothing when onCreateView skipped binding. The image is
        // cached in memory and cleared from the view before loading, so an old picture does not
        // show during the load. If loading fails, the app drawable is shown instead.
        if (trending != null && trendingName != null) {
            trendingName.setText(trending.getName());
            ImageLoader.getInstance().displayImage(
                    trending.getImage(),
                    trendingImage,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.amplify)
                            .resetViewBeforeLoading(true)
                            .build()
            );
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setUpPlaylistDetails();
    }
}
