/*
 * Shows artists as list rows and opens an artist's detail screen when a row is tapped. The
 * activity passed in supplies the plural strings and the font name, and, cast to FragmentActivity,
 * the fragment manager for the click. Binding and clicks both read the same list, so a caller of
 * updateDataSet must notify the adapter before the next layout, or positions and sizes will
 * disagree.
 */
package in.veltetix.amplifymusicpro.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltetix.customresources.CustomTextView;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.fragments.ArtistDetailFragment;
import in.veltetix.amplifymusicpro.models.Artist;

import java.util.List;

/**
 * Rows of artists with their album and song counts. A tap opens the artist's detail in the host's
 * fragment container; back returns to the list.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ItemHolder> {
    /**
     * This must be a FragmentActivity, because onClick casts it to reach the support fragment
     * manager; it also resolves the strings of every row.
     */
    private final Activity mContext;
    private List<Artist> arraylist;

    public ArtistAdapter(Activity context, List<Artist> arraylist) {
        mContext = context;
        this.arraylist = arraylist;
    }

    /** Swaps the list; the caller notifies the adapter. */
    public void updateDataSet(List<Artist> arraylist) {
        this.arraylist = arraylist;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Artist artist = arraylist.get(position);
        holder.name.setText(artist.name);
        // getQuantityString takes the count twice: the first picks the plural form and the second
        // fills the format. For example, 1 album and 12 songs give the album string's form for one
        // and the songs string's form for many, joined by " | ".
        holder.counts.setText(mContext.getResources().getQuantityString(R.plurals.albums_count, artist.albumCount, artist.albumCount)
                + " | " + mContext.getResources().getQuantityString(R.plurals.songs_count, artist.songCount, artist.songCount));
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CustomTextView name, counts;

        ItemHolder(View view) {
            super(view);
            name = view.findViewById(R.id.artist_name);
            // The font is set once per holder rather than on every bind, because holders are
            // reused across rows.
            name.setOwnFont(mContext.getString(R.string.font));
            counts = view.findViewById(R.id.album_song_count);
            counts.setOwnFont(mContext.getString(R.string.font));
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the row is being removed or before layout catches
            // up; using it then would index the list with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ArtistDetailFragment.newInstance(arraylist.get(getAdapterPosition()).id, false, null))
                    .addToBackStack(null).commit();
        }
    }
}
