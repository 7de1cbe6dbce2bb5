/*
 * An empty Fragment subclass that adds no views, state or behavior.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.support.v4.app.Fragment;

public class TrendingFragment extends Fragment {
}
