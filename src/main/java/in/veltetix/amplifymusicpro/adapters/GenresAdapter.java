/*
 * Binds a list of Genres into RecyclerView rows and shows each genre's name. It also fetches
 * artwork by sending that name to the Last.fm client as an artist query. A preference read once at
 * construction picks the mode: grid rows load the third artwork entry and recolor their footer and
 * text from a Palette of the loaded bitmap, while list rows load the second entry and do no
 * recoloring. Tapping a row logs an analytics event and opens the genre screen with the item's id
 * and name. The fast-scroll bubble shows the first character of a name. Binding, counting, bubble
 * text and clicks all read the same arraylist reference.
 */
package in.veltetix.amplifymusicpro.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltetix.customresources.CustomTextView;
import com.afollestad.appthemeengine.Config;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.lastfmapi.LastFmClient;
import in.veltetix.amplifymusicpro.lastfmapi.callbacks.ArtistInfoListener;
import in.veltetix.amplifymusicpro.lastfmapi.models.ArtistQuery;
import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmArtist;
import in.veltetix.amplifymusicpro.models.Genres;
import in.veltetix.amplifymusicpro.utils.Helpers;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.utils.TimberUtils;
import in.veltetix.amplifymusicpro.widgets.BubbleTextGetter;

import java.util.List;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.ItemHolder> implements BubbleTextGetter {

    /**
     * May be null, which getItemCount and getTextToShowInBubble treat as an empty list.
     * updateDataSet swaps this reference without calling any notify method, so refreshing the rows
     * is left to the caller.
     */
    private List<Genres> arraylist;
    private Activity mContext;
    /**
     * Read once in the constructor. Changing the preference later does not affect an adapter that
     * already exists; it takes effect only in a new one.
     */
    private boolean isGrid;
    private static String TAG = "Generes";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Analytics collection is switched on whenever an adapter is created, before any click is
     * logged.
     */
    public GenresAdapter(Activity context, List<Genres> arraylist) {
        this.arraylist = arraylist;
        mContext = context;
        isGrid = PreferencesUtility.getInstance(mContext).isArtistsInGrid();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

    }



    /**
     * The grid and list cases inflate the same layout. The modes differ only in which artwork
     * entry onBindViewHolder loads and whether the footer is recolored.
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (isGrid) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, null);
            return new ItemHolder(view);
        }
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        // position indexes arraylist directly; this adapter has no header row.
        final Genres localItem = arraylist.get(position);
        holder.artistName.setText(localItem.name);


        // A new lookup is started on every bind. An answer that arrives after the holder was
        // bound to another genre is dropped, so the row gets only its own genre's art.
        LastFmClient.getInstance(mContext).getArtistInfo(new ArtistQuery(localItem.name), new ArtistInfoListener() {
            @Override
            public void artistInfoSuccess(LastfmArtist artist) {
                // The lookup is keyed by name only, so two genres with the same name get the same
                // art. A null artist or null artwork leaves the image as it was.
                if (artist != null && artist.mArtwork!=null && holder.artistName.getText().toString().equals(localItem.name)) {

                    //art url is here its diaplayable
                    if (isGrid) {
                        // Grid rows use artwork entry 2 and list rows use entry 1.
                        // resetViewBeforeLoading clears the image left by the holder's previous
                        // genre. An empty URI or a failed load shows the amplify drawable, and a
                        // successful load fades in over 400 ms.
                        ImageLoader.getInstance().displayImage(artist.mArtwork.get(2).mUrl, holder.artistImage, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageForEmptyUri(R.drawable.amplify)
                                .showImageOnFail(R.drawable.amplify)
                                .resetViewBeforeLoading(true)
                                .displayer(new FadeInBitmapDisplayer(400))
                                .build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                                // A null bitmap leaves the footer and text colors unchanged.
                                if (isGrid && loadedBitmap != null) {
                                    Palette.Builder builder = new Palette.Builder(loadedBitmap);
                                    // The palette is computed off the caller's thread, and the
                                    // colors are applied in the callback.
                                    builder.generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            // The footer takes the vibrant color. If the palette
                                            // has none, it falls back to a semi-transparent black,
                                            // so the footer stays readable over any image.
                                            int defaultColor = palette.getVibrantColor(Color.parseColor("#66000000"));
                                            holder.footer.setBackgroundColor(defaultColor);

                                            int titleTextColor;

                                            // Swatch text colors may carry alpha. getOpaqueColor
                                            // forces them to full opacity, and when there is no
                                            // vibrant swatch the text falls back to white.
                                            if (palette.getVibrantSwatch() != null)
                                                titleTextColor = GenresAdapter.getOpaqueColor(palette.getVibrantSwatch().getTitleTextColor());
                                            else
                                                titleTextColor = Color.parseColor("#ffffff");

                                            holder.artistName.setTextColor(titleTextColor);
                                            holder.songCount.setTextColor(titleTextColor);
                                        }
                                    });
                                }


                            }

                            // On a failed load the footer becomes fully transparent (color 0) and
                            // both texts return to the theme's primary text color. This also
                            // undoes a palette tint left by the holder's earlier genre.
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (isGrid) {
                                    holder.footer.setBackgroundColor(0);
                                    if (mContext != null) {
                                        int textColor = Config.textColorPrimary(mContext, Helpers.getATEKey(mContext));
                                        holder.artistName.setTextColor(textColor);
                                        holder.songCount.setTextColor(textColor);
                                    }
                                }
                            }
                        });
                    } else {
                        ImageLoader.getInstance().displayImage(artist.mArtwork.get(1).mUrl, holder.artistImage, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageForEmptyUri(R.drawable.amplify)
                                .showImageOnFail(R.drawable.amplify)
                                .resetViewBeforeLoading(true)
                                .displayer(new FadeInBitmapDisplayer(400))
                                .build());
                    }

                }
            }

            @Override
            public void artistInfoFailed() {

                //$Error in case if you cant retrieve the artist information.
            }
        });




        // setTransitionName exists only from Lollipop on. The name carries the position, so each
        // row gets its own transition name.
        if (TimberUtils.isLollipop()) {
            holder.artistImage.setTransitionName("transition_artist_art" + position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls bind on it.
        return arraylist != null ? arraylist.size() : 0;
    }

    @Override
    public String getTextToShowInBubble(final int pos) {
        // Returns an empty bubble when there are no items, rather than reading index pos.
        if (arraylist == null || arraylist.size() == 0) {
            return "";
        }
        // Uses the first character of the genre's name, e.g. "Rock" gives "R".
        return Character.toString(arraylist.get(pos).name.charAt(0));
    }


    /**
     * Declared as an inner class so that the click handler can reach the adapter's mContext,
     * arraylist and analytics instance.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected CustomTextView artistName, songCount;
        protected ImageView artistImage;
        protected View footer;

        public ItemHolder(View itemView) {
            super(itemView);

            this.artistName = itemView.findViewById(R.id.artist_name);
            // Both text views get the font named by the string resource once, when the holder is
            // created, not on every bind.
            this.artistName.setOwnFont(mContext.getString(R.string.font));
            this.songCount = itemView.findViewById(R.id.album_song_count);
            this.songCount.setOwnFont(mContext.getString(R.string.font));
            this.artistImage = itemView.findViewById(R.id.artistImage);
            this.footer = itemView.findViewById(R.id.footer);
            // The whole row is the click target.
            itemView.setOnClickListener(this);

        }

        /**
         * Logs a "Clicked" event, then navigates with the id and name at the holder's current
         * adapter position. artistImage is passed as a shared element. If the position is
         * NO_POSITION (-1) or out of range, the resulting exception is swallowed.
         */
        @Override
        public void onClick(final View v) {
            Bundle params = new Bundle();
            params.putString("GenresAdapter", "View");
            mFirebaseAnalytics.logEvent("Clicked", params);
            try {
                NavigationUtils.navigateToGenres(mContext,
                        arraylist.get(getAdapterPosition()).id,
                        arraylist.get(getAdapterPosition()).name,
                        new Pair<>(artistImage, "transition_genres_art" + getAdapterPosition()));
            } catch (Exception e) {
                //can happen if adapter is clear and user clicks on item.
            }

        }
    }

    /**
     * Only replaces the reference. getItemCount and the next bind will see the new list.
     */
    public void updateDataSet(List<Genres> arraylist) {
        this.arraylist = arraylist;
    }


    /**
     * Sets the alpha byte to 0xFF and keeps the RGB bits, e.g. 0x80336699 becomes 0xFF336699.
     */
    public static int getOpaqueColor(@ColorInt int color) {
        return 0xFF000000 | color;
    }
}
