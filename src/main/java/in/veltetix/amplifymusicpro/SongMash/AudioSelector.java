/*
 * Activity for choosing a song to cut. On creation it sets up the toolbar and a vertical list,
 * stops any local or online playback, and loads every device song into an AudioSelectorAdapter on
 * a background task. The search icon replaces the list with up to 100 matching songs. The load
 * task and the search share the adapter field and a single divider decoration, so the loaded list
 * only appears if no search result is already shown. The menu goes back or opens VideoActivity in
 * recorded mode, and each action logs a Firebase event.
 */
package in.veltetix.amplifymusicpro.SongMash;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.veltetix.customresources.CustomEditText;
import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.ATEActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.MusicService;
import in.veltetix.amplifymusicpro.Online.OnlineMusicPlayer;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.Video.VideoActivity;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;
import in.veltetix.amplifymusicpro.utils.Helpers;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.widgets.DividerItemDecoration;

public class AudioSelector extends ATEActivity {

    private RecyclerView recyclerView;
    private AudioSelectorAdapter adapter;
    private CustomEditText searchText;
    private ImageView searchImage;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_selector);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Context.getDrawable exists from API 21; older devices go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setNavigationIcon(getDrawable(R.drawable.ic_back));
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        }

        toolbar.setTitle("Song Selection");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, so the action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchText = findViewById(R.id.search_text);
        searchImage = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // fetchSongs ignores the argument array; it always loads all songs.
        new loadSongs().execute(new String[]{""});

        // Whatever text is typed, including an empty string, is passed straight to searchSongs,
        // and any exception is printed.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String str = searchText.getText().toString();
                    fetchSearchedSongs(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A RemoteException from the bound service is printed, and the screen still opens.
        try {
            stopCurrentMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local service is paused and its notifications cleared only when it is bound; the online
     * player is stopped only when it is prepared.
     */
    private void stopCurrentMusic() throws RemoteException {
        if (MusicPlayer.mService != null) {
            MusicPlayer.mService.pause();
            MusicService.mNotificationManager.cancelAll();
        }
        if (OnlineMusicPlayer.getInstance().isPrepared())
            OnlineMusicPlayer.getInstance().stopPlayer(getApplicationContext());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first, then still lets the superclass handle navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private class loadSongs extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchSongs((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSongs((String) o);
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the background thread. If loading throws, adapter keeps its previous value and
         * the method still reports "Executed".
         */
        protected String fetchSongs(String... songs) {

            Bundle bundle = new Bundle();
            bundle.putString("AudioSelector", "loadSongs");
            mFirebaseAnalytics.logEvent("Console", bundle);

            try {
                adapter = new AudioSelectorAdapter(AudioSelector.this, SongLoader.getAllSongs(AudioSelector.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        protected void showSongs(String status) {
            // A search made while the songs loaded keeps its results on screen.
            if (recyclerView.getAdapter() == null)
                recyclerView.setAdapter(adapter);
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new DividerItemDecoration(AudioSelector.this, LinearLayoutManager.VERTICAL));
        }
    }

    /**
     * Runs on the main thread, building a new adapter on each search, capped at 100 results.
     */
    public void fetchSearchedSongs(String query) {

        try {
            adapter = new AudioSelectorAdapter(AudioSelector.this, SongLoader.searchSongs(AudioSelector.this, query, 100));
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One divider for the list, however many searches are made.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(AudioSelector.this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_songmash, menu);
        // Tints the inflated menu with the theme for this activity's ATE key.
        ATE.applyMenu(this, getATEKey(), menu);
        return true;
    }

    @Override
    public
    @Nullable
    String getATEKey() {
        return Helpers.getATEKey(this);
    }

    /**
     * Returns true for every item, including unhandled ones, so the event is always consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                Bundle bundle = new Bundle();
                bundle.putString("AudioSelector", "home");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.recorded:
                Bundle bundle1 = new Bundle();
                bundle1.putString("AudioSelector", "recorded");
                mFirebaseAnalytics.logEvent("Clicked", bundle1);

                try {

                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("fromRecorded", true);
                    // The new-task flag matches the other launches in this screen; VideoActivity
                    // reads fromRecorded.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
        return true;
    }

    @Override
    protected void onResume() {
        // The background is reapplied on every resume, so preference changes made elsewhere show
        // on return.
        super.onResume();
        PreferencesUtility.showBackground(AudioSelector.this);
    }
}
