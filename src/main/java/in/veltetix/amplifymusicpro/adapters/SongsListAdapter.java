/*
 * Shows songs as rows and starts playback of the whole shown list from the tapped song.
 * updateDataSet keeps two parallel views of the data: the songs for binding and an id array in the
 * same order for the player. A caller must notify the adapter after swapping, since positions
 * index both.
 */
package in.veltetix.amplifymusicpro.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltetix.customresources.CustomTextView;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.utils.TimberUtils;

import java.util.List;

/**
 * Rows of songs (title, artist, album art). A tap plays the shown list from that song.
 */
public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.ItemHolder> {
    /** The rows' images (here and in the card adapters): cached in memory, the app image where none loads. */
    static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true)
            .showImageOnFail(R.drawable.amplify).showImageForEmptyUri(R.drawable.amplify).resetViewBeforeLoading(true).build();
    /**
     * The player call in onClick takes this activity, and the holders read the font name from it.
     */
    private final AppCompatActivity mContext;
    private List<Song> arraylist;
    /**
     * The ids of arraylist in the same order, built once per data set, so a tap hands the player
     * the whole list without walking the songs.
     */
    private long[] songIDs;

    /** The two flags of the callers (playlist mode, animation) change nothing in these rows. */
    public SongsListAdapter(AppCompatActivity context, List<Song> arraylist, boolean isPlaylist, boolean animate) {
        mContext = context;
        updateDataSet(arraylist);
    }

    /** Swaps the list; the caller notifies the adapter. */
    public void updateDataSet(List<Song> arraylist) {
        // The ids are built before either field changes, so both fields are replaced together. A
        // null list throws here and leaves both unchanged. For example, songs with ids 7, 3 and 9
        // give {7, 3, 9}.
        long[] ids = new long[arraylist.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = arraylist.get(i).id;
        this.arraylist = arraylist;
        songIDs = ids;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_djsong, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = arraylist.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artistName);
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(song.albumId).toString(), holder.albumArt, IMAGE_OPTIONS);
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CustomTextView title, artist;
        final ImageView albumArt;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            title.setOwnFont(mContext.getString(R.string.font));
            artist = view.findViewById(R.id.song_artist);
            artist.setOwnFont(mContext.getString(R.string.font));
            albumArt = view.findViewById(R.id.albumArt);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tapped position doubles as the start index into songIDs. In the list {7, 3, 9},
            // tapping the second row starts at index 1, which is song 3, and the rest of the list
            // plays after it.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1, TimberUtils.IdType.NA, false);
        }
    }
}
