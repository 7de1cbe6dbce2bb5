/*
 * Shows the English trending entries as swipeable pages. onCreateView reloads the static trendings
 * list from TrendingLoader, then builds a ViewPager whose adapter makes one
 * EnglishTrendingPagerFragment per entry, passing only its index.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.dataloaders.TrendingLoader;
import in.veltetix.amplifymusicpro.models.Trending;

import java.util.ArrayList;
import java.util.List;

/**
 * The English trending entries, one EnglishTrendingPagerFragment page each; the pages read them
 * from trendings.
 */
public class FragmentEnglish extends Fragment {
    /**
     * Static, so the page fragments can read their entry by index; it must be filled before the
     * pager asks for pages.
     */
    public static List<Trending> trendings = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trendings = TrendingLoader.getTrendings(getActivity(), "english");
        ViewPager pager = new ViewPager(getActivity());
        // The ViewPager is built in code, and a FragmentStatePagerAdapter needs a container id for
        // its child fragments and saved state.
        pager.setId(R.id.trending_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only the index is passed; the page looks its entry up in trendings.
                return EnglishTrendingPagerFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return trendings.size();
            }
        });
        return pager;
    }
}
