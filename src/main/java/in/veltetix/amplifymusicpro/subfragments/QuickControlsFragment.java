/*
 * Shows a mini player bar and an expanded card for whichever player the preferences select: the
 * local MusicPlayer or the online OnlineMusicPlayer, chosen by comparing getPlayer() with
 * "online_player". onCreateView finds the views, wires the click, seek and gesture listeners,
 * registers itself with BaseActivity as the music state listener and then calls
 * updateNowplayingCard. updateNowplayingCard fills in titles, art and maximum lengths, then posts
 * one of two progress runnables, which repost themselves on mProgress while playback continues and
 * the fragment is not paused. Station stepping shares dataId, resultSize and the name, id and
 * image fields, which getDataFromRealm fills before getAudio starts the stream. Loaded album art
 * is blurred on a background task and cross-faded into the backdrop view.
 */
package in.veltetix.amplifymusicpro.subfragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.veltetix.customresources.CustomTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.MusicService;
import in.veltetix.amplifymusicpro.Online.OnlineMusicPlayer;
import in.veltetix.amplifymusicpro.Online.PlayRadio;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.activities.BaseActivity;
import in.veltetix.amplifymusicpro.listeners.MusicStateListener;
import in.veltetix.amplifymusicpro.models.StationsModel;
import in.veltetix.amplifymusicpro.utils.ImageUtils;
import in.veltetix.amplifymusicpro.utils.InternetConnection;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.utils.SlideTrackSwitcher;
import in.veltetix.amplifymusicpro.utils.TimberUtils;
import in.veltetix.amplifymusicpro.widgets.PlayPauseButton;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class QuickControlsFragment extends Fragment implements MusicStateListener {

    /**
     * Static and public; onCreateView and onResume both reassign it, so it refers to the view of
     * the most recently created or resumed instance.
     */
    public static View topContainer;
    /**
     * Count of all StationsModel rows, refreshed on each getDataFromRealm call; callPrevious and
     * callNext use it as the wrap-around bound.
     */
    private static int resultSize;
    /**
     * Shared tick counter for both progress runnables. Each run decrements it and increments it
     * again only when it posts the next tick, so a rescheduling run leaves it unchanged. A run
     * that does not reschedule leaves it one lower.
     */
    int pendingTicks = 0;
    /**
     * Local-player tick: copies MusicPlayer.position() into both bars, then reposts itself while
     * playing.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();
            mProgress.setProgress((int) position);
            mSeekBar.setProgress((int) position);
            pendingTicks--;
            if (MusicPlayer.isPlaying()) {
                // Aims the next tick about half a second past the next whole second. With position
                // 12345, position % 1000 is 345 and the delay is 1155; for non-negative positions
                // the delay stays between 501 and 1500.
                int delay = (int) (1500 - (position % 1000));
                if (pendingTicks < 0 && !fragmentPaused) {
                    pendingTicks++;
                    mProgress.postDelayed(mUpdateProgress, delay);
                }
            } else {
                // When playback has stopped, removes any other queued instance of this runnable,
                // so ticking ends until updateNowplayingCard posts it again.
                mProgress.removeCallbacks(this);
            }
        }
    };
    /**
     * Online-player tick, reading OnlineMusicPlayer.currentPosition(); unlike the local tick, it
     * touches pendingTicks only while playing.
     */
    public Runnable updateOnlineProgress = new Runnable() {
        @Override
        public void run() {
            long pos = OnlineMusicPlayer.getInstance().currentPosition();
            mProgress.setProgress((int) pos);
            mSeekBar.setProgress((int) pos);
            if (OnlineMusicPlayer.getInstance().isPlaying()) {
                pendingTicks--;
                int delay = (int) (1500 - (pos % 1000));
                if (pendingTicks < 0 && !fragmentPaused) {
                    pendingTicks++;
                    mProgress.postDelayed(updateOnlineProgress, delay);
                }
            } else {
                mProgress.removeCallbacks(this);
            }
        }
    };
    private ImageView mAlbumArt;
    private ImageView mBlurredArt;
    private Activity activity;
    private Context context;
    private View rootView;
    /**
     * Used both as the "id" value in Realm queries and as a position bounded by 0 and resultSize -
     * 1, so stepping assumes station ids run from 0 to resultSize - 1.
     */
    private int dataId;
    private String name;
    /**
     * Copied from the matched row by getDataFromRealm; getAudio queries by this field. If no row
     * matched, it keeps its previous value.
     */
    private int id;
    private String image;
    private ProgressDialog dialog;
    /**
     * Set by the local play/pause listeners so that the next updateNowplayingCard skips reloading
     * album art; that method clears it again.
     */
    private boolean dueToPlayPause = false;
    /**
     * Set in onPause and cleared in onResume; while it is true, neither progress runnable posts
     * another tick.
     */
    private boolean fragmentPaused = false;
    /**
     * Used to update the current position and duration of the track.
     */
    private ProgressBar mProgress;
    private SeekBar mSeekBar;
    /**
     * Title and artist labels, using the app's own font
     */
    private CustomTextView mCustomTitle;
    private CustomTextView mCustomArtist;
    private CustomTextView mCustomSongNameExpanded;
    private CustomTextView mCustomArtistNameExpanded;
    /**
     * Play and pause buttons
     */
    private PlayPauseButton mPlayPause;
    private PlayPauseButton mPlayPauseExpanded;
    private View playPauseWrapper;
    private View playPauseWrapperExpanded;
    /**
     * For getting analytics
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private MaterialIconView next;
    private MaterialIconView previous;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every view lookup below depends on this layout defining each id; a missing id leaves a
        // null field and fails at its first use.
        rootView = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        activity = this.getActivity();
        context = this.getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Analytics collection is switched on here, before any of the click listeners log their
        // "Clicked" events.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        mPlayPause = rootView.findViewById(R.id.play_pause);
        mPlayPauseExpanded=rootView.findViewById(R.id.playpause);
        playPauseWrapper=rootView.findViewById(R.id.play_pause_wrapper);
        playPauseWrapperExpanded=rootView.findViewById(R.id.playpausewrapper);

        // Clicks go to the wrapper views, not to the PlayPauseButtons themselves.
        playPauseWrapper.setOnClickListener(mPlayPauseListener);
        playPauseWrapperExpanded.setOnClickListener(mPlayPauseExpandedListener);

        mProgress = rootView.findViewById(R.id.song_progress_normal);
        mSeekBar = rootView.findViewById(R.id.song_progress);
        mCustomTitle = rootView.findViewById(R.id.title);
        mCustomTitle.setOwnFont(getString(R.string.font));

        mCustomArtist = rootView.findViewById(R.id.artist);
        mCustomArtist.setOwnFont(getString(R.string.font));

        mCustomSongNameExpanded=rootView.findViewById(R.id.song_title);
        mCustomSongNameExpanded.setOwnFont(getString(R.string.font));

        mCustomArtistNameExpanded=rootView.findViewById(R.id.song_artist);
        mCustomArtistNameExpanded.setOwnFont(getString(R.string.font));

        mAlbumArt =  rootView.findViewById(R.id.album_art_nowplayingcard);
        mBlurredArt = rootView.findViewById(R.id.blurredAlbumart);

        next=rootView.findViewById(R.id.next);
        previous=rootView.findViewById(R.id.previous);

        topContainer=rootView.findViewById(R.id.topContainer);

        // Shared by callPrevious and callNext, which show it; getAudio dismisses it.
        dialog=new ProgressDialog(getContext());

        // dataId starts at the last played station id and is moved by callPrevious and callNext.
        dataId=PreferencesUtility.getInstance(getContext()).getLastPlayedId();

        // Fills resultSize and the station fields now, so a later play/pause tap that falls
        // through to getAudio has an id to look up.
        getDataFromRealm();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mProgress.getLayoutParams();
        // measure(0, 0) uses unspecified specs, which yields a height before layout has run. A
        // negative top margin of half that height then makes the bar overlap the edge of the view
        // above it.
        mProgress.measure(0, 0);

        int height = mProgress.getMeasuredHeight();
        params.setMargins(0, -(height / 2), 0, 0);
        mProgress.setLayoutParams(params);

        mPlayPause.setColor(getResources().getColor(R.color.dark_jarvis));
        mPlayPauseExpanded.setColor(Color.WHITE);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the runnables' setProgress calls arrive with fromUser
                // false and so do not loop back into a seek.
                if (fromUser) {
                    // Routes by whether the online player is currently playing, not by preference,
                    // so a drag while the online stream is paused seeks the local player.
                    if (OnlineMusicPlayer.getInstance().isPlaying()){
                        OnlineMusicPlayer.getInstance().seekTo(progress);
                    }else {
                        MusicPlayer.seek(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("QuickControlsFragment", "next");
                mFirebaseAnalytics.logEvent("Clicked", bundle);

                try {
                    // The online player has no next track, so only a toast is shown.
                    if (PreferencesUtility.getInstance(getContext()).getPlayer().equals("online_player")){

                        Toast.makeText(getContext(), getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                    }else {

                        // The Handler is bound to the main thread's looper because onClick runs
                        // there, so MusicPlayer.next() runs on the main thread about 200 ms after
                        // the tap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayer.next();
                            }
                        }, 200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("QuickControlsFragment", "previous");
                mFirebaseAnalytics.logEvent("Clicked", bundle);

                try {
                    // Same player check as for next; the local previous call also receives the
                    // activity and false.
                    if (PreferencesUtility.getInstance(getContext()).getPlayer().equals("online_player")){

                        Toast.makeText(getContext(), getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                    }else {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayer.previous(getActivity(), false);
                            }
                        }, 200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((BaseActivity)activity).setMusicStateListenerListener(this);

        // The swipe handler is attached only when gestures are enabled in preferences. Its tap
        // opens PlayRadio with the last played id and a notification flag for the online player,
        // or the now playing screen otherwise.
        if (PreferencesUtility.getInstance(getActivity()).isGesturesEnabled()) {
            new SlideTrackSwitcher(getContext()) {
                @Override
                public void onClick() {

                    Bundle bundle = new Bundle();
                    bundle.putString("QuickControlsFragment", "SlideTrackSwitcher");
                    mFirebaseAnalytics.logEvent("Clicked", bundle);

                    try {
                        if (PreferencesUtility.getInstance(getContext()).getPlayer().equals("online_player")){
                            Intent playintent=new Intent(getContext(), PlayRadio.class);
                            playintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Uses the stored last played id, not dataId, so a station reached by
                            // stepping only shows up here if that preference was updated
                            // elsewhere.
                            playintent.putExtra("id",PreferencesUtility.getInstance(getContext()).getLastPlayedId());
                            playintent.putExtra("notification",true);
                            startActivity(playintent);
                        }else {
                            NavigationUtils.navigateToNowplaying(getActivity(), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.attach(rootView.findViewById(R.id.root_view));
        }

        // Runs after every view field is assigned, since the card update writes to most of them.
        updateNowplayingCard();
        return rootView;
    }

    /**
     * Counts every station, then narrows the same query to id == dataId. Only plain values are
     * copied out of the first match, so nothing managed is used after the realm is closed.
     * Realm.init is repeated before each getDefaultInstance call in this class.
     */
    private void getDataFromRealm() {
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<StationsModel> realmQuery = realm.where(StationsModel.class);

        resultSize=realmQuery.findAll().size();

        realmQuery.equalTo("id",dataId);
        RealmResults<StationsModel> results = realmQuery.findAll();
        // When no row matches, name, id and image keep whatever values they held before.
        if (results.size()>0) {
            name = results.get(0).getName();
            id = results.get(0).getId();
            image=results.get(0).getImageUrl();
        }
        realm.close();
    }

    /**
     * Stops the online stream and shows a non-cancelable buffering dialog before loading the
     * previous station. It wraps from 0 to the last index: with 5 stations, dataId 0 becomes 4 and
     * dataId 3 becomes 2. A negative dataId matches neither branch, so no station is loaded.
     */
    private void callPrevious() {
        OnlineMusicPlayer.getInstance().stopPlayer(getContext());
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Buffering...");
        dialog.show();
        if (dataId==0){
            dataId=resultSize-1;
            getDataFromRealm();
            getAudio();
        }else if (dataId>0){
            dataId=dataId-1;
            getDataFromRealm();
            getAudio();
        }
    }

    /**
     * Stops the online stream and shows the buffering dialog, then advances dataId with
     * wrap-around. With 5 stations, dataId 2 becomes 3 and dataId 4 becomes 0. Any dataId at or
     * past resultSize - 1 also resets to 0.
     */
    private void callNext() {
        OnlineMusicPlayer.getInstance().stopPlayer(getContext());
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Buffering...");
        dialog.show();
        if (dataId<resultSize-1){
            dataId=dataId+1;
            getDataFromRealm();
            getAudio();
        }else {
            dataId=0;
            getDataFromRealm();
            getAudio();
        }
    }

    /**
     * Looks up the stream by id, the field filled from Realm, while the player is started with
     * dataId. If no station matches, init is skipped and start still runs.
     */
    private void getAudio() {
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        StationsModel station = realm.where(StationsModel.class).equalTo("id",id).findFirst();
        if (station!=null){
            // The stream URL is handed to the player only when a row with this id exists.
            OnlineMusicPlayer.getInstance().init(station.getStream(),getContext(),id);
        }
        realm.close();
        // The dialog is dismissed before start is called, so it does not stay up during the start
        // call itself.
        dialog.dismiss();

        try {
            // Pauses local playback and cancels every notification on the service's manager, so
            // the local player does not keep playing beside the online stream; any failure is
            // printed and ignored.
            if (MusicPlayer.mService!=null){
                MusicPlayer.mService.pause();
                MusicService.mNotificationManager.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts with dataId rather than id; the two are equal only when the lookup matched.
        OnlineMusicPlayer.getInstance().start(getContext(),dataId);
        updateNowplayingCard();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both runnables from posting another tick; ticks already queued still run once.
        fragmentPaused = true;
    }

    /**
     * Updates the now playing card with the current station or track, its art and progress.
     */
    public void updateNowplayingCard() {

        // Online branch: the station name fills both title labels, both artist labels are cleared
        // and the art is the app icon.
        if (PreferencesUtility.getInstance(getContext()).getPlayer().equals("online_player")){

            if (InternetConnection.checkConnection(context)) {

                Realm.init(context);
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<StationsModel> realmQuery = realm.where(StationsModel.class);
                // Looks up the stored last played id, not dataId.
                realmQuery.equalTo("id",PreferencesUtility.getInstance(context).getLastPlayedId());
                RealmResults<StationsModel> results = realmQuery.findAll();

                // With no matching station the labels, buttons and maximums stay as they were and
                // no progress tick is posted.
                if (results.size()>0){

                    mCustomTitle.setText(results.get(0).getName());
                    mCustomArtist.setText("");

                    mCustomSongNameExpanded.setText(results.get(0).getName());
                    mCustomArtistNameExpanded.setText("");

                    mAlbumArt.setImageDrawable(getResources().getDrawable(R.mipmap.amplify));

                    if (OnlineMusicPlayer.getInstance().isPlaying()){

                        // The thin bar's maximum is updated only while playing, but the seek bar's
                        // maximum is always updated.
                        mProgress.setMax(OnlineMusicPlayer.getInstance().getLength());
                        mPlayPause.setPlayed(true);
                        mPlayPause.startAnimation();
                        mPlayPauseExpanded.setPlayed(true);
                        mPlayPauseExpanded.startAnimation();

                    }else {
                        mPlayPause.setPlayed(false);
                        mPlayPause.startAnimation();
                        mPlayPauseExpanded.setPlayed(false);
                        mPlayPauseExpanded.startAnimation();
                    }
                    mSeekBar.setMax(OnlineMusicPlayer.getInstance().getLength());
                    // The 10 ms delay starts the first tick almost at once; later ticks are timed
                    // by the runnable itself.
                    mProgress.postDelayed(updateOnlineProgress, 10);
                }
                realm.close();
            }else {
                // Without a connection only this toast appears; the card keeps its previous
                // contents.
                Toast.makeText(getContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }

        }else {
            // Local branch: track and artist come from MusicPlayer, and the art comes from the
            // current album id.
            mCustomTitle.setText(MusicPlayer.getTrackName());
            mCustomArtist.setText(MusicPlayer.getArtistName());

            mCustomSongNameExpanded.setText(MusicPlayer.getTrackName());
            mCustomArtistNameExpanded.setText(MusicPlayer.getArtistName());

            // A local play/pause tap sets dueToPlayPause, so the art, which has not changed, is
            // not reloaded and blurred again.
            if (!dueToPlayPause){
                ImageLoader.getInstance().displayImage(
                        TimberUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(),
                        mAlbumArt,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.mipmap.amplify)
                                .resetViewBeforeLoading(true)
                                .build(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure the app icon is loaded synchronously through the
                                // loader's mipmap scheme, so the blurred backdrop still gets a
                                // bitmap.
                                Bitmap playerbitmap = ImageLoader.getInstance().loadImageSync("mipmap://" + R.mipmap.amplify);

                                // The blur task is skipped if the fragment is no longer attached
                                // when the load finishes.
                                if (getActivity() != null) {
                                    new setBlurredAlbumArt().execute(playerbitmap);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (getActivity() != null) {
                                    new setBlurredAlbumArt().execute(loadedImage);
                                }
                            }

                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }

            // Cleared on every local update, so the skip applies to one refresh only.
            dueToPlayPause = false;

            // duration() is narrowed to int for both bars, matching the casts the tick runnable
            // uses.
            mProgress.setMax((int) MusicPlayer.duration());
            mSeekBar.setMax((int) MusicPlayer.duration());

            mProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reassigns the static topContainer to this instance's view, re-enables ticking, then
     * refreshes the card, which posts a new progress tick.
     */
    @Override
    public void onResume() {
        super.onResume();
        topContainer=rootView.findViewById(R.id.topContainer);
        fragmentPaused = false;
        updateNowplayingCard();
    }

    /**
     * Syncs both buttons with the active player's playing state. Each button is changed and
     * animated only when its state differs, so repeated calls do not replay the animation.
     */
    public void updateState() {

        if (PreferencesUtility.getInstance(getContext()).getPlayer().equals("online_player")){
            if (OnlineMusicPlayer.getInstance().isPlaying()) {
                if (!mPlayPause.isPlayed()) {
                    mPlayPause.setPlayed(true);
                    mPlayPause.startAnimation();
                }
                if (!mPlayPauseExpanded.isPlayed()) {
                    mPlayPauseExpanded.setPlayed(true);
                    mPlayPauseExpanded.startAnimation();
                }
            } else {
                if (mPlayPause.isPlayed()) {
                    mPlayPause.setPlayed(false);
                    mPlayPause.startAnimation();
                }
                if (mPlayPauseExpanded.isPlayed()) {
                    mPlayPauseExpanded.setPlayed(false);
                    mPlayPauseExpanded.startAnimation();
                }
            }
        }else {
            if (MusicPlayer.isPlaying()) {
                if (!mPlayPause.isPlayed()) {
                    mPlayPause.setPlayed(true);
                    mPlayPause.startAnimation();
                }
                if (!mPlayPauseExpanded.isPlayed()) {
                    mPlayPauseExpanded.setPlayed(true);
                    mPlayPauseExpanded.startAnimation();
                }
            } else {
                if (mPlayPause.isPlayed()) {
                    mPlayPause.setPlayed(false);
                    mPlayPause.startAnimation();
                }
                if (mPlayPauseExpanded.isPlayed()){
                    mPlayPauseExpanded.setPlayed(false);
                    mPlayPauseExpanded.startAnimation();
                }
            }
        }
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Refreshes the card first, then the button state.
     */
    @Override
    public void onMetaChanged() {
        updateNowplayingCard();
        updateState();
    }

    /**
     * Online case: with no media player yet, or not initialised, it loads and starts the station
     * through getDataFromRealm and getAudio. While playing it pauses; if initialised but stopped,
     * it resumes with the last played id and restarts ticks. Only the compact button is updated
     * here.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            bundle.putString("QuickControlsFragment", "mPlayPauseListener");
            mFirebaseAnalytics.logEvent("Clicked", bundle);

            try {
                if (PreferencesUtility.getInstance(getContext()).getPlayer().equals("online_player")) {
                    if (OnlineMusicPlayer.getInstance().mediaPlayer!=null){
                        if (OnlineMusicPlayer.getInstance().isPlaying()){
                            OnlineMusicPlayer.getInstance().pause(getContext());
                            mPlayPause.setPlayed(false);
                            mPlayPause.startAnimation();
                        }else if (OnlineMusicPlayer.INIT){
                            OnlineMusicPlayer.getInstance().start(getContext(),PreferencesUtility.getInstance(getContext()).getLastPlayedId());
                            mPlayPause.setPlayed(true);
                            mPlayPause.startAnimation();
                            mProgress.postDelayed(updateOnlineProgress, 10);
                        }else {
                            getDataFromRealm();
                            getAudio();
                        }
                    }else{
                        getDataFromRealm();
                        getAudio();
                    }
                }else {
                    // The local case flips the compact button at once and calls playOrPause after
                    // 200 ms; the flag stops the resulting card refresh from reloading art.
                    dueToPlayPause = true;

                    if (!mPlayPause.isPlayed()) {
                        mPlayPause.setPlayed(true);
                        mPlayPause.startAnimation();
                    } else {
                        mPlayPause.setPlayed(false);
                        mPlayPause.startAnimation();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MusicPlayer.playOrPause(getContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Works like mPlayPauseListener but updates only the expanded button and does not check for a
     * null media player before calling isPlaying.
     */
    private final View.OnClickListener mPlayPauseExpandedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            bundle.putString("QuickControlsFragment", "mPlayPauseExpandedListener");
            mFirebaseAnalytics.logEvent("Clicked", bundle);

            try {
                if (PreferencesUtility.getInstance(getContext()).getPlayer().equals("online_player")) {
                    if (OnlineMusicPlayer.getInstance().isPlaying()){
                        OnlineMusicPlayer.getInstance().pause(getContext());
                        mPlayPauseExpanded.setPlayed(false);
                        mPlayPauseExpanded.startAnimation();
                    }else if (OnlineMusicPlayer.INIT){
                        OnlineMusicPlayer.getInstance().start(getContext(),PreferencesUtility.getInstance(getContext()).getLastPlayedId());
                        mPlayPauseExpanded.setPlayed(true);
                        mPlayPauseExpanded.startAnimation();
                        mProgress.postDelayed(updateOnlineProgress, 10);
                    }else {
                        getDataFromRealm();
                        getAudio();
                    }
                }else {
                    dueToPlayPause = true;

                    if (!mPlayPauseExpanded.isPlayed()) {
                        mPlayPauseExpanded.setPlayed(true);
                        mPlayPauseExpanded.startAnimation();
                    } else {
                        mPlayPauseExpanded.setPlayed(false);
                        mPlayPauseExpanded.startAnimation();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MusicPlayer.playOrPause(getContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Blurs the bitmap in doInBackground, off the main thread, and applies the result in
     * onPostExecute on the main thread.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            return blurAlbumArt(loadedImage);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            showBlurredArt(result);
        }

        protected Drawable blurAlbumArt(Bitmap... loadedImage) {
            Drawable drawable = null;
            try {
                // A null bitmap, or an exception while blurring, leaves the drawable null, and
                // showBlurredArt then does nothing. The blur call is passed activity and 6.
                if (loadedImage[0] != null)
                    drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0],activity, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        protected void showBlurredArt(Drawable result) {
            if (result != null) {
                // When the backdrop already has a drawable, it fades from that image into the new
                // one; the first image is set directly.
                if (mBlurredArt.getDrawable() != null) {
                    Drawable drawables[] = {mBlurredArt.getDrawable(), result};
                    TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                    mBlurredArt.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(400); // 400 ms cross fade
                } else {
                    mBlurredArt.setImageDrawable(result);
                }
            }
        }
    }
}
