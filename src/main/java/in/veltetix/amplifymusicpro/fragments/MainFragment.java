/*
 * Builds the library screen and holds two helpers that the other list screens share. onCreateView
 * sets the toolbar, then feeds a ViewPager whose adapter makes SongsFragment for page 0 and
 * ArtistFragment for page 1, and ties the TabLayout to it. setToolbar installs a layout's toolbar
 * as the host's action bar with a title. setList calls setToolbar and then sets up the layout's
 * recyclerview.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.widgets.DividerItemDecoration;

/**
 * The library: a toolbar (the support action bar, which carries the sort menu of the shown tab) over
 * the tabs Songs and Artists.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The toolbar must be the support action bar so the shown tab's fragment can put its sort
        // menu on it.
        setToolbar(this, rootView, getString(R.string.library));
        ViewPager viewPager = rootView.findViewById(R.id.viewpager);
        // getChildFragmentManager keeps the tab fragments nested in this one.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives ArtistFragment; getCount limits positions to 0
                // and 1.
                return position == 0 ? new SongsFragment() : new ArtistFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The titles follow the same order as getItem: Songs first, then Artists.
                return getString(position == 0 ? R.string.songs : R.string.artists);
            }
        });
        ((TabLayout) rootView.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        return rootView;
    }

    /** Makes the view's toolbar the host's support action bar, with the title. */
    static void setToolbar(Fragment fragment, View rootView, CharSequence title) {
        // The host activity must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        // The layout must contain a Toolbar with id toolbar; each call replaces the action bar set
        // before.
        activity.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        // getSupportActionBar is non-null here because a toolbar was just installed.
        activity.getSupportActionBar().setTitle(title);
    }

    /**
     * For the screens of fragment_list: the toolbar with the title, and its list (recyclerview)
     * with the adapter.
     */
    static RecyclerView setList(Fragment fragment, View rootView, CharSequence title, RecyclerView.Adapter adapter) {
        setToolbar(fragment, rootView, title);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        // A vertical linear list; each call also adds one more divider decoration, so it should
        // run once per new view.
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(fragment.getActivity(), 1));
        recyclerView.setAdapter(adapter);
        // The list is returned for callers that need it; the callers here ignore it.
        return recyclerView;
    }
}
