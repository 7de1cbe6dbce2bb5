/*
 * Plays one online radio station on screen and keeps the media notification in step with it.
 * Station details come from the launch extras and are then replaced by the Realm row whose id
 * matches; the stream URL goes to the OnlineMusicPlayer singleton. A handler ticks every 100 ms to
 * sync the seek bar and time labels. Views and flags are held in static fields, so the static play
 * and pause helpers use whatever the latest onCreate bound. Leaving or pausing the screen posts
 * notification 1 while playback runs and clears it when playback has stopped; tapping the
 * notification reopens this activity.
 */
package in.veltetix.amplifymusicpro.Online;

import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.customresources.CustomTextView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.google.api.client.util.IOUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.MusicService;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.activities.EqualizerActivity;
import in.veltetix.amplifymusicpro.models.StationsModel;
import in.veltetix.amplifymusicpro.utils.InternetConnection;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;
import in.veltetix.amplifymusicpro.utils.TimberUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PlayRadio extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener, View.OnClickListener {
    private static final String TAG = "PlayOnline";
    public static NotificationManagerCompat notificationManager;
    /**
     * Static so that updatePlayPauseFloatingButton and playButton can reach the views without an
     * instance. They hold whatever the most recent initCreate found, so those methods need an
     * onCreate to have run first.
     */
    static GifDrawable playingGif;
    static GifImageView playGifView;
    /**
     * Both are set true or false at lifecycle points. buildNotification and loadBitmap post the
     * notification only while activityDestroyed is true, and onPause sets it true. onResume resets
     * only activityVisible, so after a pause every notification build posts at once until a new
     * onCreate.
     */
    private static boolean activityVisible;
    private static boolean activityDestroyed;
    private static TextView endTym;
    private static SeekBar seekBar;
    /**
     * Number of all StationsModel rows, counted before filtering. callNext uses it as the
     * wrap-around bound for dataId.
     */
    private static int resultSize;
    private static TextView startTym;
    private static Context context;
    private static ImageView playPauseFloating;
    private static ProgressBar progress;
    private static LinearLayout playPauseArea;
    Notification ongoingNotification;
    private CircleImageView audioImage;
    private CustomTextView audioName;
    /**
     * dataId is the id matched against the Realm "id" field and the index sent to the player. id
     * comes from the "online_id" extra and is then overwritten by the matched row's id.
     */
    private int dataId, id;
    private AudioManager mAudioManager;
    private String name, image;
    /**
     * Holds the position of the last user drag, in the same millisecond units the seek bar max is
     * set from, until the drag ends.
     */
    private int seekBarProgress;
    private Handler myHandler = new Handler();

    private long length;
    private int current;
    private MediaSessionCompat mSession;
    private String url;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Turns the view a full 360 degrees around its Y axis in 500 ms. It ends facing as before, so
     * the effect is only visual and the icon swap right after it takes effect at once.
     */
    private static void flip(View v) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(v, "rotationY", 0.0f, 360f);
        animation.setDuration(500);
        animation.start();
    }

    private void log(Object string) {
        Log.d(TAG, string.toString());
    }

    /**
     * Switches playback. While the player is playing it pauses, stops the animated indicator and
     * shows the play icon; otherwise it starts the given station and shows the pause icon. The
     * icon therefore shows the action the next tap will do.
     */
    public static void updatePlayPauseFloatingButton(int stationIndex) {
        if (OnlineMusicPlayer.getInstance().isPlaying()) {
            OnlineMusicPlayer.getInstance().pause(context);
            // The pause branch guards the gif stop, so a missing gif drawable does not block the
            // icon update. The start branch calls playingGif.start without a guard.
            try {
                playingGif.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            flip(playPauseFloating);
            playPauseFloating.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
        } else {
            OnlineMusicPlayer.getInstance().start(context, stationIndex);
            playingGif.start();
            flip(playPauseFloating);
            playPauseFloating.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
        }
    }

    /**
     * Puts the screen into its playing state: animated gif on, pause icon, controls shown and
     * buffering spinner hidden, then applies the online equalizer. Any exception, for example from
     * views that are not yet bound, is logged and the rest of the steps are skipped.
     */
    public static void playButton() {
        try {
            if (playingGif != null) {
                playingGif.start();
            }
            flip(playPauseFloating);
            playPauseFloating.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
            playPauseArea.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            EqualizerActivity.setOnlineEqualizer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the main thread through myHandler. onCreate and callNext start it, and callNext and
     * onDestroy remove it.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {

            // Reposting comes first, so the ticker keeps polling every 100 ms even while the
            // player is not yet prepared. It stops only when removeCallbacks is called.
            myHandler.postDelayed(this, 100);

            if (OnlineMusicPlayer.getInstance().isPrepared()) {
                length = OnlineMusicPlayer.getInstance().getLength();
                long minutes = OnlineMusicPlayer.getInstance().getMinutes();
                long seconds = OnlineMusicPlayer.getInstance().getSeconds();
                String time = minutes + ":" + seconds;
                endTym.setText(time);
                // The max is reset on every tick from the player's length, so a length that
                // changes while streaming is picked up.
                seekBar.setMax((int) length);
                current = OnlineMusicPlayer.getInstance().currentPosition();
                seekBar.setProgress(current);
                // A new listener replaces the old one on each tick, and all of them share the
                // seekBarProgress field.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The latest dragged position is only remembered here, not the ticks' own
                        // updates. The seek happens once, when the drag ends, rather than on every
                        // progress step.
                        if (fromUser) seekBarProgress = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // seekBarProgress holds the last position reached by dragging. A tap that
                        // does not move the thumb seeks to whatever position was stored from an
                        // earlier drag, which is 0 at first.
                        OnlineMusicPlayer.getInstance().seekTo(seekBarProgress);
                    }
                });
                current = OnlineMusicPlayer.getInstance().currentPosition();
                // Splits milliseconds into minutes and leftover seconds without zero padding. For
                // current = 125000: toMinutes gives 2 and toSeconds gives 125, 125 - 120 = 5, so
                // the label reads "2:5".
                startTym.setText(String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(current),
                        TimeUnit.MILLISECONDS.toSeconds(current) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(current))
                        )
                );
                seekBar.setProgress(current);
            }
        }
    };
    /**
     * A single builder is kept per activity and reconfigured by buildNotification and by
     * loadBitmap. Settings from an earlier build stay on it unless they are set again.
     */
    Notification.Builder notificationBuilder;

    /**
     * Static across instances. It is true only when this class itself paused playback on a focus
     * loss, so a focus gain resumes only playback that was not paused by the user.
     */
    private static boolean byCall = false;
    /**
     * Set from the "notification" extra that the notification's intent carries. It makes onCreate
     * reattach to running playback instead of loading the stream again, and it stops focus loss
     * from pausing.
     */
    private static boolean fromNotification = false;

    /**
     * Reads the launch extras, lets the Realm lookup override them, binds every view and static
     * field, and requests audio focus. onCreate calls it before anything reads the static views.
     */
    private void initCreate() {
        context = getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dataId = extras.getInt("id");
            id = extras.getInt("online_id");
            name = extras.getString("name");
            // A null or empty name from the extras becomes "", so setText never gets null when no
            // Realm row matches.
            if (name == null || name.length() == 0) {
                name = "";
            }
            image = extras.getString("image");
            fromNotification = extras.getBoolean("notification", false);
        }
        // Runs after the extras are read because it queries by dataId. When a row matches, it
        // overwrites name, id, image and url.
        getDataFromRealm();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));

        audioName = findViewById(R.id.song_title);
        audioName.setOwnFont(getString(R.string.font));
        audioName.setText(name);

        audioImage = findViewById(R.id.album_art);

        // image may still be unset here if there were no extras and no Realm row matched.
        if (!image.isEmpty()) {
            // Context.getDrawable(int) needs API 21, so older devices show only the default art
            // and skip the Picasso load.
            if (Build.VERSION.SDK_INT >= 21) {
                Picasso.with(getApplicationContext()).load(image).placeholder(getDrawable(R.drawable.amplify)).into(audioImage);
            } else {
                audioImage.setImageDrawable(getResources().getDrawable(R.drawable.amplify));
            }

        }
        startTym = findViewById(R.id.song_elapsed_time);
        endTym = findViewById(R.id.song_duration);
        seekBar = findViewById(R.id.song_progress);
        playPauseFloating = findViewById(R.id.playpausefloating);
        playPauseFloating.setOnClickListener(this);
        progress = findViewById(R.id.buffer);
        playPauseArea = findViewById(R.id.playPauseArea);
        playGifView = findViewById(R.id.gif);
        // The GifDrawable is taken from the view's current drawable. Later code calls start and
        // stop on playingGif.
        if (playGifView != null) {
            playingGif = (GifDrawable) playGifView.getDrawable();
        }

        notificationBuilder = new Notification.Builder(this);
        // Both managers come from the same application context, so cancelAll through
        // MusicService.mNotificationManager also removes this screen's notification 1.
        notificationManager = NotificationManagerCompat.from(context);
        MusicService.mNotificationManager = NotificationManagerCompat.from(context);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // Focus is requested for the stream, which plays for an unknown time, and losses
            // arrive in onAudioFocusChange.
            mAudioManager.requestAudioFocus(PlayRadio.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Counts all stations, then narrows the same query to id == dataId. The first match supplies
     * name, id, image and stream URL. If nothing matches, the earlier values stay. Exceptions are
     * logged, so url can stay unset and the player init then gets that value.
     */
    private void getDataFromRealm() {
        try {
            Realm.init(getApplicationContext());
            Realm mRealm = Realm.getDefaultInstance();
            RealmQuery<StationsModel> query = mRealm.where(StationsModel.class);
            // This count runs before equalTo is added, so it covers the whole table.
            resultSize = query.findAll().size();
            // The query builder is changed in place, so the findAll below returns only the
            // filtered rows.
            query.equalTo("id", dataId);
            final RealmResults<StationsModel> query_results = query.findAll();
            if (query_results.size() > 0) {
                name = query_results.get(0).getName();
                id = query_results.get(0).getId();
                image = query_results.get(0).getImageUrl();
                url = query_results.get(0).getStream();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout first, because initCreate looks up views from it. It then either starts a
     * fresh load or reattaches to playback that is already running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_radio);
        initCreate();

        // Marks the screen as live, so notification builds made while it is in front are not
        // posted.
        PlayRadio.activityVisible = true;
        PlayRadio.activityDestroyed = false;
        // On a fresh launch the spinner shows and the indicator stops until the player reports
        // readiness. From the notification the stream is already running, so the playing state is
        // shown at once without loading the stream again.
        if (!fromNotification) {
            playPauseArea.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            playingGif.stop();

            getAudio();
        } else {
            setAudioDetail();
            playButton();
        }
        // Starts the 100 ms progress ticker in both branches.
        myHandler.post(UpdateSongTime);
    }

    /**
     * Starts loading the stream. If init throws, the activity finishes and returns before any
     * notification is built.
     */
    private void getAudio() {
        try {

            OnlineMusicPlayer.getInstance().init(url, context, dataId);
        } catch (Exception e) {
            try {
                finish();
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
            return;
        }
        try {
            // After 100 ms, the local library player's service is paused and its notifications
            // cleared, then the title and notification for this station are set. Each step is
            // guarded, so a failure is only logged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (MusicPlayer.mService != null) {
                            MusicPlayer.mService.pause();
                            MusicService.mNotificationManager.cancelAll();
                        }
                        setAudioDetail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the title text, then rebuilds the notification from the current name, image and
     * dataId.
     */
    private void setAudioDetail() {
        audioName.setText(name);
        buildNotification();
    }

    /**
     * Logs an analytics "Clicked" event, then toggles playback with dataId as the station index.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playpausefloating:
                Bundle playpausefloating = new Bundle();
                playpausefloating.putString("Playradio", "playpausefloating");
                mFirebaseAnalytics.logEvent("Clicked", playpausefloating);

                try {
                    updatePlayPauseFloatingButton(dataId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_equalizer, menu);
        return super.onCreateOptionsMenu(menu);


    }

    /**
     * Every item first logs a "Clicked" analytics event tagged with its own name. Settings,
     * equalizer and home return true. The share and lyrics items break out and fall through to the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                Bundle action_settings = new Bundle();
                action_settings.putString("Playradio", "action_settings");
                mFirebaseAnalytics.logEvent("Clicked", action_settings);

                try {
                    NavigationUtils.navigateToSettings(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_facebook:
                Bundle action_facebook = new Bundle();
                action_facebook.putString("Playradio", "action_facebook");
                mFirebaseAnalytics.logEvent("Clicked", action_facebook);

                try {
                    shareOn("facebook");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_whatsapp:
                Bundle action_whatsapp = new Bundle();
                action_whatsapp.putString("Playradio", "action_whatsapp");
                mFirebaseAnalytics.logEvent("Clicked", action_whatsapp);

                try {
                    shareOn("whatsapp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_hike:
                Bundle action_hike = new Bundle();
                action_hike.putString("Playradio", "action_hike");
                mFirebaseAnalytics.logEvent("Clicked", action_hike);

                try {
                    shareOn("hike");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.other_share:
                Bundle other_share = new Bundle();
                other_share.putString("Playradio", "other_share");
                mFirebaseAnalytics.logEvent("Clicked", other_share);

                try {
                    otherShare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_lyrics:
                Bundle action_lyrics = new Bundle();
                action_lyrics.putString("Playradio", "action_lyrics");
                mFirebaseAnalytics.logEvent("Clicked", action_lyrics);

                try {
                    // No lyrics exist for radio. The toast says so when a connection is present
                    // and shows the internet error otherwise.
                    boolean availability = InternetConnection.checkConnection(getApplicationContext());
                    if (availability) {
                        Toast.makeText(getApplicationContext(), getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_equalizer:
                Bundle action_equalizer = new Bundle();
                action_equalizer.putString("Playradio", "action_equalizer");
                mFirebaseAnalytics.logEvent("Clicked", action_equalizer);

                try {
                    NavigationUtils.navigateToEqualizer(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case android.R.id.home:
                Bundle home = new Bundle();
                home.putString("Playradio", "home");
                mFirebaseAnalytics.logEvent("Clicked", home);

                try {
                    back();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the current stream and the ticker, shows the buffering state, moves to the next
     * station id and loads it, then restarts the ticker.
     */
    private void callNext() {
        OnlineMusicPlayer.getInstance().stopPlayer(context);
        myHandler.removeCallbacks(UpdateSongTime);
        playPauseArea.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        playingGif.stop();
        // Moves forward through ids 0 to resultSize - 1 and wraps. With resultSize 5: dataId 2
        // becomes 3, and dataId 4 fails 4 < 4 and becomes 0.
        if (dataId < resultSize - 1) {
            ++dataId;
            getDataFromRealm();
            getAudio();

        } else {
            dataId = 0;
            getDataFromRealm();
            getAudio();
        }
        myHandler.post(UpdateSongTime);
    }

    /**
     * With playback running, posts notification 1 so the stream stays controllable off screen.
     * Otherwise it clears all notifications. Setting activityDestroyed lets later notification
     * builds post while the screen is away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        log("OnPause");

        if (OnlineMusicPlayer.getInstance().isPlaying()) {
            try {
                notificationManager.notify(1, ongoingNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                MusicService.mNotificationManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PlayRadio.activityVisible = false;
        PlayRadio.activityDestroyed = true;
    }

    /**
     * Stops the ticker so it does not keep polling after the activity is gone. Playback is not
     * stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myHandler.removeCallbacks(UpdateSongTime);
        PlayRadio.activityDestroyed = true;
    }

    /**
     * Clears notifications while the screen is in front, since its own controls are showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MusicService.mNotificationManager.cancelAll();
        PlayRadio.activityVisible = true;
    }


    /**
     * Leaving while the stream is still buffering stops the player. Leaving while it plays posts
     * the notification, and otherwise notifications are cleared. The flags are then set as in
     * onPause before finish.
     */
    @SuppressWarnings("ALL")
    public void back() {
        if (OnlineMusicPlayer.getInstance().buffering()) {
            OnlineMusicPlayer.getInstance().stopPlayer(getApplicationContext());
        } else if (OnlineMusicPlayer.getInstance().isPlaying()) {
            try {
                notificationManager.notify(1, ongoingNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MusicService.mNotificationManager.cancelAll();
        }
        PlayRadio.activityVisible = false;
        PlayRadio.activityDestroyed = true;
        finish();
    }

    /**
     * Audio focus loss values are zero or negative and gains are positive.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Pauses only when playback is running, no earlier focus pause is pending, and the screen
        // was not opened from the notification. byCall marks the pause as one made by this method.
        if (focusChange <= 0) {

            if (!byCall && !fromNotification) {
                if (OnlineMusicPlayer.getInstance().isPlaying()) {
                    byCall = true;
                    OnlineMusicPlayer.getInstance().pause(context);
                }
            }
        } else {
            // On a gain, playback resumes for dataId only when a focus loss paused it, then the
            // mark is cleared. A pause made by the user stays paused.
            if (byCall) {
                OnlineMusicPlayer.getInstance().start(context, dataId);
                byCall = false;
            }
        }
    }

    /**
     * Downloads the image at the given URL off the main thread, then builds the notification on
     * the main thread in onPostExecute.
     */
    public class loadBitmap extends AsyncTask<String, Void, Void> {

        Bitmap downloadedBitmap = null;

        @Override
        protected Void doInBackground(String... passed) {
            // doInBackground has no result to pass, so the bitmap travels through downloadedBitmap
            // instead.
            return downloadBitmap(passed);
        }

        @Override
        protected void onPostExecute(Void result) {
            onBitmapLoaded(result);
        }

        /**
         * Copies the whole response into memory through IO_BUFFER_SIZE-byte buffers, then decodes
         * it. On an IOException it only logs, and downloadedBitmap stays null. decodeByteArray
         * also yields null for bytes it cannot decode.
         */
        protected Void downloadBitmap(String... passed) {
            try {
                BufferedInputStream in = new BufferedInputStream(new URL(passed[0]).openStream(), IO_BUFFER_SIZE);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                IOUtils.copy(in, out);
                out.flush();
                byte[] data = dataStream.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                downloadedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IOException e) {
                Log.e(TAG, "Could not load Bitmap from: " + passed[0]);
            }
            return null;
        }

        /**
         * Picks the large icon in order: the image field loaded through ImageLoader, then the
         * downloaded bitmap, then the app's default drawable. It then builds the same notification
         * as buildNotification, with this icon.
         */
        protected void onBitmapLoaded(Void result) {
            super.onPostExecute(result);
            Bitmap remoteBitmap = ImageLoader.getInstance().loadImageSync(image);
            if (remoteBitmap == null) {
                remoteBitmap = downloadedBitmap;
            }
            if (remoteBitmap == null) {
                remoteBitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.amplify);
            }
            // Only "notification" and "id" are carried. On reopen, the name and image come from
            // the Realm lookup of that id.
            Intent notificationIntent = new Intent(getApplicationContext(), PlayRadio.class);
            notificationIntent.putExtra("notification", true);
            notificationIntent.putExtra("id", dataId);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the station of the latest build.
            PendingIntent contentIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{notificationIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(name)
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setLargeIcon(remoteBitmap);
            if (Build.VERSION.SDK_INT >= 21) {
                notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            if (TimberUtils.isJellyBeanMR1()) {
                notificationBuilder.setShowWhen(false);
            }
            if (remoteBitmap != null && TimberUtils.isLollipop()) {

                // Palette's vibrant swatch tints the notification, and the given color is used
                // when no vibrant swatch is found.
                notificationBuilder.setColor(Palette.from(remoteBitmap).generate().getVibrantColor(Color.parseColor("#403f4d")));
            }
            if (Build.VERSION.SDK_INT >= 21) {
                Notification.MediaStyle style = new Notification.MediaStyle();
                notificationBuilder.setStyle(style);
            }
            ongoingNotification = notificationBuilder.build();
            // The notification is posted only when the screen is away. Otherwise it is stored for
            // onPause or back to post.
            if (PlayRadio.activityDestroyed) {
                notificationManager.notify(1, ongoingNotification);
            }
        }
    }

    /**
     * Buffer size in bytes for both streams in downloadBitmap.
     */
    private static final int IO_BUFFER_SIZE = 500;

    /**
     * Starts an async load of the station image into the album art view, cached in memory and
     * falling back to the default drawable on failure. It then builds the notification with the
     * default drawable as its large icon, not the station image.
     */
    private void buildNotification() {
        if (!image.isEmpty()) {
            ImageLoader.getInstance().displayImage(image, audioImage, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.amplify).resetViewBeforeLoading(true).build());
        }
        Intent notificationIntent = new Intent(getApplicationContext(), PlayRadio.class);
        notificationIntent.putExtra("notification", true);
        notificationIntent.putExtra("id", dataId);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{notificationIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        // loadImageSync blocks until the drawable resource is decoded, so the builder gets a ready
        // bitmap.
        Bitmap remoteBitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.amplify);
        notificationBuilder
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(name)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setLargeIcon(remoteBitmap);
        if (Build.VERSION.SDK_INT >= 21) {
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        if (TimberUtils.isJellyBeanMR1()) {
            notificationBuilder.setShowWhen(false);
        }
        if (remoteBitmap != null && TimberUtils.isLollipop()) {
            notificationBuilder.setColor(Palette.from(remoteBitmap).generate().getVibrantColor(Color.parseColor("#403f4d")));
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Notification.MediaStyle style = new Notification.MediaStyle();
            notificationBuilder.setStyle(style);
        }
        ongoingNotification = notificationBuilder.build();

        // As in loadBitmap, the notification is posted only while activityDestroyed is true and is
        // kept in ongoingNotification for later.
        if (PlayRadio.activityDestroyed) {
            notificationManager.notify(1, ongoingNotification);
        }

    }

    /**
     * Lists the activities that accept a plain-text ACTION_SEND and launches the first whose class
     * name contains appName. The match is case-sensitive and is on the class name, not the
     * package. When nothing matches, no activity starts, yet the invite is still logged.
     */
    private void shareOn(String appName) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The MIME type decides which share targets queryIntentActivities lists. Only text is
        // attached, so text targets are listed.
        shareIntent.setType("text/plain");

        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Listening to " + name + " on Amplify " + url);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        PackageManager pm = getApplicationContext().getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.name).contains(appName)) {
                final ActivityInfo activity = app.activityInfo;
                final ComponentName component = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // Setting the component makes the intent explicit, so no chooser appears and the
                // matched activity opens in a new task.
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setComponent(component);
                startActivity(shareIntent);
                break;
            }
        }
        // Add Answers Log
        Answers.getInstance().logInvite(new InviteEvent()
                .putMethod(appName));
    }

    /**
     * Shares the same listening text as shareOn but lets the system chooser list every plain-text
     * target. No subject extra is added here.
     */
    private void otherShare() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // Add data to the intent, the receiving app will decide what to do with it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Listening to " + name + " on Amplify " + url);
        startActivity(Intent.createChooser(shareIntent, "Share on..."));

        // Add Answers Log
        Answers.getInstance().logInvite(new InviteEvent()
                .putMethod("Other"));
    }

    /**
     * Writes the bitmap into the shared MediaStore image collection under the title "image" and
     * returns the Uri string parsed from insertImage. The JPEG bytes compressed into memory at
     * quality 100 are not passed on to that insert.
     */
    public Uri getImageUri(Context context, Bitmap target) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        target.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), target, "image", null);
        return Uri.parse(path);

    }


}
