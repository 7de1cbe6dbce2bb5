/*
 * Looks up an OnlineSearch row by id in Realm, pauses the local MusicService and hands the row's
 * stream to the OnlineMusicPlayer singleton. The player sends the screen no callback, so a handler
 * polls it every 200 ms between onResume and onPause. Each poll swaps the spinner for the
 * play/pause button and sets its icon. The button pauses or starts the same singleton.
 */
package in.veltetix.amplifymusicpro.Online;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.OnlineSearch;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import io.realm.Realm;

/**
 * Plays the stored online search result whose id comes in extra "id": its title, a buffering
 * spinner until the stream is prepared, then a play/pause button.
 */
public class PlayOnline extends AppCompatActivity {

    /**
     * Created on the main thread, so showState runs there and can touch the views.
     */
    private final Handler handler = new Handler();
    private ProgressBar buffer;
    private ImageView playPause;
    private int id;

    /**
     * Follows the player every 200 ms while the screen is shown.
     */
    private final Runnable showState = new Runnable() {
        @Override
        public void run() {
            OnlineMusicPlayer player = OnlineMusicPlayer.getInstance();
            buffer.setVisibility(player.buffering() ? View.VISIBLE : View.GONE);
            playPause.setVisibility(player.isPrepared() ? View.VISIBLE : View.GONE);
            playPause.setImageResource(player.isPlaying() ? R.drawable.pause : R.drawable.play);
            // Reposts itself; the loop ends only when onPause removes it.
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_online);
        buffer = findViewById(R.id.online_buffer);
        playPause = findViewById(R.id.online_playpause);
        // Defaults to 0 when the extra is absent.
        id = getIntent().getIntExtra("id", 0);
        Realm.init(getApplicationContext());
        OnlineSearch item = Realm.getDefaultInstance().where(OnlineSearch.class).equalTo("id", id).findFirst();
        if (item == null) {
            // With no row the screen closes before any player is touched.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.online_title)).setText(item.getVideoTitle());
        try {
            // Only one player plays: the local one is paused first.
            if (MusicPlayer.mService != null) {
                MusicPlayer.mService.pause();
            }
            // The player stores the id it is handed as the last station: it keeps the stored one.
            OnlineMusicPlayer.getInstance().init(item.getStream(), getApplicationContext(), PreferencesUtility.getInstance(this).getLastPlayedId());
        } catch (Exception e) {
            e.printStackTrace();
            // init throws when the stream address cannot be set, and the screen then closes.
            finish();
            return;
        }
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnlineMusicPlayer.getInstance().isPlaying()) {
                    OnlineMusicPlayer.getInstance().pause(getApplicationContext());
                } else {
                    // Resumes with the stored id, the same one handed to init.
                    OnlineMusicPlayer.getInstance().start(getApplicationContext(), PreferencesUtility.getInstance(PlayOnline.this).getLastPlayedId());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts again on every resume, so the views catch up with changes made while
        // hidden.
        handler.post(showState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(showState);
    }
}
