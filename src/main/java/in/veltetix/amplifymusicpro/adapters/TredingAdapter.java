/*
 * Shows trending entries as cards holding an image and a name. The adapter reuses the album card
 * layout with its second text line hidden. It sets no click listener, so taps do nothing.
 */
package in.veltetix.amplifymusicpro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.Trending;

import java.util.List;

/**
 * Grid cells of trending entries: the image over the name; the app image when loading fails.
 */
public class TredingAdapter extends RecyclerView.Adapter<TredingAdapter.ItemHolder> {
    private final List<Trending> trendings;

    public TredingAdapter(List<Trending> trendings) {
        this.trendings = trendings;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the same card layout as the artist's albums, which is why card_text has to be
        // hidden.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.name.setText(trendings.get(position).getName());
        // The entry's image string is passed as it is. Under IMAGE_OPTIONS a null or empty one
        // shows the app image.
        ImageLoader.getInstance().displayImage(trendings.get(position).getImage(), holder.image,
                SongsListAdapter.IMAGE_OPTIONS);
    }

    @Override
    public int getItemCount() {
        return trendings.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;

        ItemHolder(View view) {
            super(view);
            name = view.findViewById(R.id.card_title);
            image = view.findViewById(R.id.card_image);
            // The line is hidden once per holder, so it stays hidden however often the holder is
            // rebound.
            view.findViewById(R.id.card_text).setVisibility(View.GONE);
        }
    }
}
