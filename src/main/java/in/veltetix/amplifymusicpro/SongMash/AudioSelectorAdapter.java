/*
 * Shows songs as rows with title, artist and album art, painting selected songs cyan. Tapping a
 * row opens AudioCuter with that song's id and title. The Firebase instance used by the row
 * listener is created in onCreateViewHolder, so it already exists before any row can be bound or
 * tapped.
 */
package in.veltetix.amplifymusicpro.SongMash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltetix.customresources.CustomTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.utils.TimberUtils;

import java.util.List;

class AudioSelectorAdapter extends RecyclerView.Adapter<AudioSelectorAdapter.ViewHolder> {

    private static final String TAG = "AudioSelectorAdapter";
    private Activity activity;
    private List<Song> arraylist;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The activity is kept to start AudioCuter and to read the font name for each holder.
     */
    public AudioSelectorAdapter(AudioSelector activity, List<Song> arraylist) {

        this.arraylist = arraylist;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_djsong, null);
        ViewHolder vh = new ViewHolder(v);

        // Called for every new holder, but it sets the same field each time.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(viewGroup.getContext());
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final Song song = arraylist.get(position);

        viewHolder.titleView.setText(song.title);
        viewHolder.artistView.setText(song.artistName);
        // The art URI comes from the album id. Images are cached in memory only, and the amplify
        // mipmap appears when loading fails.
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(song.albumId).toString(),
                viewHolder.albumArtView, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.mipmap.amplify)
                        .resetViewBeforeLoading(true)
                        .build());

        // Both branches set a colour because holders are recycled; without the else branch, a
        // reused row would stay cyan for an unselected song.
        if (song.selected)
            viewHolder.rowLayout.setBackgroundColor(Color.CYAN);
        else
            viewHolder.rowLayout.setBackgroundColor(Color.TRANSPARENT);

        // The listener is set on every bind so that it captures the song at this position, not an
        // earlier one.
        viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("AudioSelectorAdapter", "row");
                mFirebaseAnalytics.logEvent("Clicked", bundle);

                try {

                    Intent intent = new Intent(activity, AudioCuter.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("song", song.id);
                    intent.putExtra("title", song.title);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextView titleView, artistView;
        protected ImageView albumArtView;
        protected LinearLayout rowLayout;

        /**
         * Fonts are applied once per holder, not on each bind.
         */
        public ViewHolder(View view) {
            super(view);

            rowLayout = view.findViewById(R.id.row);
            titleView = view.findViewById(R.id.song_title);
            titleView.setOwnFont(activity.getString(R.string.font));
            artistView = view.findViewById(R.id.song_artist);
            artistView.setOwnFont(activity.getString(R.string.font));

            albumArtView = view.findViewById(R.id.albumArt);
        }
    }

    /**
     * Writes the given text to the debug log under TAG.
     */
    private void log(String tag){
        Log.d(TAG,tag);
    }
}
