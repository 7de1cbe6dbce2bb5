/*
 * A BaseActivity whose whole layout holds one QuickControlsFragment, which is added only on a
 * fresh start.
 */
package in.veltetix.amplifymusicpro.activities;

import android.os.Bundle;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.subfragments.QuickControlsFragment;

/**
 * The now playing screen: the quick controls fill it, so the playing track shows with its art,
 * play/pause, next, previous and the seek bar.
 */
public class NowPlayingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nowplaying_container, new QuickControlsFragment())
                    .commit();
        }
    }
}
