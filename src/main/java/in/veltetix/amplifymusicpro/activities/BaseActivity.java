/*
 * Each screen binds to MusicService in onCreate and unbinds in onDestroy, and the connection
 * publishes the service into MusicPlayer.mService. A local receiver for META_CHANGED and
 * PLAYSTATE_CHANGED sends both into onMetaChanged. onMetaChanged passes them on to the listeners
 * that screens and fragments add with setMusicStateListenerListener. The class also fades the mini
 * player with the sliding panel and provides the memory-release hook TimberApp calls.
 */
package in.veltetix.amplifymusicpro.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.afollestad.appthemeengine.ATEActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.MusicService;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.listeners.MusicStateListener;
import in.veltetix.amplifymusicpro.slidinguppanel.SlidingUpPanelLayout;
import in.veltetix.amplifymusicpro.subfragments.QuickControlsFragment;
import in.veltetix.amplifymusicpro.utils.Helpers;

import java.util.ArrayList;

/**
 * Base of the player screens. It binds MusicPlayer to MusicService while it exists, and passes
 * the service's track and play-state broadcasts to every registered MusicStateListener.
 */
public class BaseActivity extends ATEActivity {

    /**
     * Kept in registration order and never removed here, so listeners last as long as the
     * activity.
     */
    private final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayer.mService = ((MusicService.LocalBinder) service).getService();
            // Listeners are told at once, so they show what the service already holds.
            onMetaChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service is lost unexpectedly, not on unbindService.
            // After a plain unbind the field stays set until MusicService.onDestroy clears it.
            MusicPlayer.mService = null;
        }
    };

    private final BroadcastReceiver mPlaybackStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are handled the same way; listeners read everything back through
            // MusicPlayer.
            onMetaChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if needed, and it lives while at least one activity
        // holds a binding.
        bindService(new Intent(this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        // Registered from onCreate to onDestroy, so broadcasts arrive even while the screen is in
        // the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlaybackStatus, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlaybackStatus);
        // Once the last activity unbinds, the service may be destroyed.
        unbindService(mConnection);
    }

    public void setMusicStateListenerListener(MusicStateListener status) {
        if (status != null && !mMusicStateListener.contains(status)) {
            mMusicStateListener.add(status);
            // Once the service is bound, a late listener is told the current state at once.
            if (MusicPlayer.mService != null) status.onMetaChanged();
        }
    }

    public void onMetaChanged() {
        // Loops over a copy, so a listener can register another during the loop without a
        // ConcurrentModificationException.
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
            listener.onMetaChanged();
        }
    }

    /** Called by TimberApp when memory runs low while this activity is registered: drops the cached images. */
    public void goodTimeToReleaseMemory() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Nullable
    @Override
    public String getATEKey() {
        return Helpers.getATEKey(this);
    }

    /** The mini player fades out as the panel slides open and back in as it closes. */
    public void setPanelSlideListeners(SlidingUpPanelLayout panelLayout) {
        panelLayout.addPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                View topContainer = QuickControlsFragment.topContainer;
                // The view may be null, and the fade is then skipped.
                if (topContainer != null) {
                    // slideOffset runs from 0 when closed to 1 when open, so the alpha goes from 1
                    // to 0; halfway gives 0.5.
                    topContainer.setAlpha(1 - slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            }
        });
    }

    /** Puts the quick controls into the sliding panel. */
    public class initQuickControls extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The background step does no work; it only moves the fragment transaction to
            // onPostExecute on the main thread.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Allows state loss because onPostExecute may run after the activity saved its state,
            // where a plain commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.quickcontrols_container, new QuickControlsFragment())
                    .commitAllowingStateLoss();
        }
    }
}
