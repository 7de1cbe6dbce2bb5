/*
 * Shows one artist's albums as cards with art, title and song count, and opens an album's detail
 * screen on tap. The activity given at construction provides the plural strings and, cast to
 * FragmentActivity, the fragment manager used by the click. Album art comes through the shared
 * image loader with the options defined in SongsListAdapter.
 */
package in.veltetix.amplifymusicpro.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.fragments.AlbumDetailFragment;
import in.veltetix.amplifymusicpro.models.Album;
import in.veltetix.amplifymusicpro.utils.TimberUtils;

import java.util.List;

/**
 * Cards of an artist's albums (art, title, song count). A tap opens the album's detail in the
 * host's fragment container; back returns.
 */
public class ArtistAlbumAdapter extends RecyclerView.Adapter<ArtistAlbumAdapter.ItemHolder> {
    private final Activity mContext;
    /**
     * The list is final and has no update method, so the adapter always shows the list it was
     * built with.
     */
    private final List<Album> arraylist;

    public ArtistAlbumAdapter(Activity context, List<Album> arraylist) {
        mContext = context;
        this.arraylist = arraylist;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Album album = arraylist.get(position);
        holder.title.setText(album.title);
        holder.text.setText(mContext.getResources().getQuantityString(R.plurals.songs_count, album.songCount, album.songCount));
        // The art URI is built from the album id. With IMAGE_OPTIONS the view is reset before
        // loading, so a recycled card does not show the previous album's art, and the app image
        // appears when nothing loads.
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(album.id).toString(), holder.image,
                SongsListAdapter.IMAGE_OPTIONS);
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title, text;
        final ImageView image;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.card_title);
            text = view.findViewById(R.id.card_text);
            image = view.findViewById(R.id.card_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that land while the card has no adapter position are ignored, because the list
            // would otherwise be indexed with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, AlbumDetailFragment.newInstance(arraylist.get(getAdapterPosition()).id, false, null))
                    .addToBackStack(null).commit();
        }
    }
}
