/*
 * Plays one video whose path arrives in the "location" extra from VideoAdapter. It attaches a
 * MediaController to the VideoView, starts playback once the player is prepared, and closes the
 * activity when playback completes.
 */
package in.veltetix.amplifymusicpro.Video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import in.veltetix.amplifymusicpro.R;

public class VideoPlayer extends AppCompatActivity {

    private static final String TAG = "VideoPlayer";
    /**
     * These default to empty strings, which remain if the extras are missing or lack these keys.
     */
    String name = "", location = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            name = extras.getString("name");
            location = extras.getString("location");
        }else{
            // finish() does not stop onCreate, so the setup below still runs with the empty
            // location.
            finish();
        }

        try {
            final VideoView videoPlayer = findViewById(R.id.video_player);

            final MediaController controller = new MediaController(this);
            controller.setAnchorView(videoPlayer);
            // The controller drives the same VideoView it is anchored to, giving the user play,
            // pause and seek controls.
            controller.setMediaPlayer(videoPlayer);
            controller.setEnabled(true);

            Uri videoUri = Uri.parse(location);
            videoPlayer.setMediaController(controller);
            videoPlayer.setVideoURI(videoUri);
            videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    finish();
                }
            });
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // start is called only after preparation finishes, because the video cannot
                    // play before then.
                    videoPlayer.start();
                }
            });

            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.d(TAG, "Error while playing");
                    // Returning false leaves the error unhandled here, so VideoView's own default
                    // error handling runs.
                    return false;
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
