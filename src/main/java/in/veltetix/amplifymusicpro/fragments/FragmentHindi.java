/*
 * Shows the Hindi trending entries from TrendingLoader in a RecyclerView grid built in code, with
 * TredingAdapter binding each entry.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.adapters.TredingAdapter;
import in.veltetix.amplifymusicpro.dataloaders.TrendingLoader;

/**
 * The Hindi trending entries in a grid of two columns.
 */
public class FragmentHindi extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        // Two columns, so entries run left to right, then down.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new TredingAdapter(TrendingLoader.getTrendings(getActivity(), "hindi")));
        return recyclerView;
    }
}
