/*
 * Lists the songs of one genre. Each row shows the title, the album name and album art loaded from
 * the URI for song.albumId. Tapping a row waits 100 ms on a Handler, then plays the whole songIDs
 * array starting at that row and opens the now-playing screen. The overflow menu acts on the row's
 * song: go to album, go to artist, play next, play, add to queue, add to playlist and share.
 * getItemViewType returns 1 for every position, so only song rows are created, and the view-type-0
 * branches that build a horizontal album strip run only if that method returns 0. songIDs and
 * arraylist must stay aligned by index, because taps index songIDs and menu actions index
 * arraylist.
 */
package in.veltetix.amplifymusicpro.adapters;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.veltetix.customresources.CustomTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.dataloaders.ArtistAlbumLoader;
import in.veltetix.amplifymusicpro.dialogs.AddPlaylistDialog;
import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;
import in.veltetix.amplifymusicpro.utils.TimberUtils;

import java.util.ArrayList;
import java.util.List;

public class GenresSongAdapter extends RecyclerView.Adapter<GenresSongAdapter.ItemHolder> {


    /**
     * Null is counted as zero rows by getItemCount, but the constructor's getSongIds call copies
     * the list, so a non-null list is expected there.
     */
    private List<Song> arraylist;
    private Activity mContext;
    /**
     * Used in two ways: as the source id that a row tap passes to MusicPlayer.playAll, and as the
     * id that setUpAlbums hands to ArtistAlbumLoader.getAlbumsForArtist.
     */
    private long genresID;
    /**
     * Holds one id per song, in list order, for the playAll calls.
     */
    private long[] songIDs;
    private FirebaseAnalytics mFirebaseAnalytics;


    public GenresSongAdapter(Activity context, List<Song> arraylist, long genresID) {
        this.arraylist = arraylist;
        mContext = context;
        this.genresID = genresID;
        // songIDs is computed once here: songIDs[i] is arraylist[i]. A later change to the list
        // is not reflected in it.
        songIDs = getSongIds();
        // Analytics collection is switched on whenever an adapter is created, before any click is
        // logged.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

    }

    /**
     * Every position reports type 1, so onCreateViewHolder and onBindViewHolder always take their
     * song-row branch.
     */
    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    /**
     * Type 0 inflates the header layout that holds the album RecyclerView; any other type inflates
     * a song row.
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.artist_detail_albums_header, null);
            return new ItemHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist_song, null);
            return new ItemHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        // The header branch fills the album strip and makes it visible.
        if (getItemViewType(position) == 0) {

            setUpAlbums(holder.albumRecycler);
            holder.albumRecycler.setVisibility(View.VISIBLE);
        } else {


            // The font is set again on every bind, not once per holder.
            final Song song = arraylist.get(position);
            holder.songTitle.setText(song.title);
            holder.songTitle.setOwnFont(mContext.getString(R.string.font));
            holder.songAlbum.setText(song.albumName);
            holder.songAlbum.setOwnFont(mContext.getString(R.string.font));
            // The art URI is derived from the song's albumId. The image is cached in memory only,
            // with no disk cache, and a failed load shows the amplify drawable.
            ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(song.albumId).toString(), holder.albumArt, new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.amplify)
                    .resetViewBeforeLoading(true)
                    .build());
            // The popup gets the row index minus one. Menu actions add the one back, e.g. row 3
            // passes 2, "go to album" reads arraylist[3] and Play starts at songIDs[3].
            setOnPopupMenuListener(holder, position - 1);
        }
    }

    /**
     * RecyclerView adds up the offsets of all its decorations. The negative spacing added here
     * therefore cancels the positive spacing each setUpAlbums call adds, e.g. with 8 px: 8 + (-8)
     * = 0 before the next bind adds 8 again.
     */
    @Override
    public void onViewRecycled(ItemHolder holder) {
        if (holder.getItemViewType() == 0)
            clearExtraSpacingBetweenCards(holder.albumRecycler);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * One holder class serves both row types. findViewById returns null for ids missing from the
     * inflated layout, so header holders have null song fields and song holders have a null
     * albumRecycler.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected RecyclerView albumRecycler;
        protected CustomTextView songTitle;
        protected CustomTextView songAlbum;
        protected ImageView popupMenu;
        protected ImageView albumArt;

        public ItemHolder(View view) {
            super(view);
            this.albumRecycler = view.findViewById(R.id.recycler_view_album);
            this.songTitle = view.findViewById(R.id.song_title);
            this.songAlbum = view.findViewById(R.id.song_album);
            this.albumArt = view.findViewById(R.id.albumArt);
            this.popupMenu = view.findViewById(R.id.popup_menu);
            // itemView is the same view passed to the constructor, so the whole row is the click
            // target.
            itemView.setOnClickListener(this);
        }

        /**
         * Handler() binds to the looper of the thread handling the click. The try covers only the
         * posting; an exception thrown inside run() is not caught by it.
         */
        @Override
        public void onClick(View v) {
            Bundle params = new Bundle();
            params.putString("GenresSongAdapter", "View");
            mFirebaseAnalytics.logEvent("Clicked", params);
            Handler handler = new Handler();

            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The position is read when the runnable runs, not at click time. Row i
                        // plays songIDs[i], which is arraylist[i].
                        MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), genresID,
                                TimberUtils.IdType.NA, false);
                        // Runs only after playAll has been called, so the now-playing screen opens
                        // on the newly started queue.
                        NavigationUtils.navigateToNowplaying(mContext, true);
                    }
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the row's overflow menu. position is the row index minus one, so every action uses
     * position + 1.
     */
    private void setOnPopupMenuListener(final ItemHolder vh, final int position) {
        // A fresh PopupMenu is built on each tap, and it closes over the position captured at bind
        // time.
        vh.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(final MenuItem item) {
                                // Each case logs a "Clicked" event with its own key, then acts on
                                // the song at position + 1.
                                switch (item.getItemId()) {
                                    case R.id.popup_song_goto_album:
                                        Bundle params = new Bundle();
                                        params.putString("GenresSongAdapter", "popup_song_goto_album");
                                        mFirebaseAnalytics.logEvent("Clicked", params);
                                        try {
                                            // Any failure, including an index outside the list, is
                                            // printed and the menu stays usable.
                                            NavigationUtils.goToAlbum(mContext, arraylist.get(position + 1).albumId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case R.id.popup_song_goto_artist:
                                        Bundle params2 = new Bundle();
                                        params2.putString("GenresSongAdapter", "popup_song_goto_artist");
                                        mFirebaseAnalytics.logEvent("Clicked", params2);
                                        try {
                                            NavigationUtils.goToArtist(mContext, arraylist.get(position + 1).artistId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case R.id.popup_song_play_next:
                                        Bundle params3 = new Bundle();
                                        params3.putString("GenresSongAdapter", "popup_song_play");
                                        mFirebaseAnalytics.logEvent("Clicked", params3);
                                        try {
                                            // playNext takes an array, so the single song id is
                                            // wrapped in a one-element array, with -1 as the
                                            // source id.
                                            long[] id = new long[1];
                                            id[0] = arraylist.get(position + 1).id;
                                            MusicPlayer.playNext(mContext, id, -1, TimberUtils.IdType.NA);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case R.id.popup_song_play:
                                        Bundle params4 = new Bundle();
                                        params4.putString("GenresSongAdapter", "popup_song_play");
                                        mFirebaseAnalytics.logEvent("Clicked", params4);
                                        // Unlike a row tap, this passes -1 instead of genresID as
                                        // the source id.
                                        try {
                                            // position + 1 indexes songIDs, so playback starts
                                            // at the song on the tapped row.
                                            MusicPlayer.playAll(mContext, songIDs, position + 1, -1,
                                                    TimberUtils.IdType.NA, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case R.id.popup_song_addto_queue:
                                        Bundle params5 = new Bundle();
                                        params5.putString("GenresSongAdapter", "popup_song_addto_queue");
                                        mFirebaseAnalytics.logEvent("Clicked", params5);
                                        try {
                                            long[] id1 = new long[1];
                                            id1[0] = arraylist.get(position + 1).id;
                                            // As with play next, a one-element array and a source
                                            // id of -1.
                                            MusicPlayer.addToQueue(mContext, id1, -1, TimberUtils.IdType.NA);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case R.id.popup_song_addto_playlist:
                                        Bundle params6 = new Bundle();
                                        params6.putString("GenresSongAdapter", "popup_song_addto_playlist");
                                        mFirebaseAnalytics.logEvent("Clicked", params6);
                                        try {
                                            // The cast needs an AppCompatActivity host. A
                                            // ClassCastException from any other Activity is caught
                                            // and printed.
                                            AddPlaylistDialog.newInstance(arraylist.get(position + 1)).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case R.id.popup_song_share:
                                        Bundle params7 = new Bundle();
                                        params7.putString("GenresSongAdapter", "popup_song_share");
                                        mFirebaseAnalytics.logEvent("Clicked", params7);
                                        try {
                                            // Sharing is keyed by the song's id alone.
                                            TimberUtils.shareTrack(mContext, arraylist.get(position + 1).id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                // Returns false for every item, so the click is reported as not
                                // consumed.
                                return false;
                            }
                        }
                );

                // Inflate the menu using xml
                popupMenu.inflate(R.menu.popup_song);
                // The click listener is attached before the menu is inflated and shown, so the
                // first tap is already handled.
                popupMenu.show();
            }
        });
    }


    /**
     * Configures the header's strip as a horizontal, fixed-size list with nested scrolling off. It
     * loads the albums synchronously on each bind and adds one more spacing decoration every call.
     */
    private void setUpAlbums(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        int spacingBetweenCards = mContext.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingBetweenCards));
        recyclerView.setNestedScrollingEnabled(false);
        // getAlbumsForArtist receives genresID as its id argument.
        ArtistAlbumAdapter mergedAdapter = new ArtistAlbumAdapter(mContext, ArtistAlbumLoader.getAlbumsForArtist(mContext, genresID));
        recyclerView.setAdapter(mergedAdapter);
    }

    /**
     * Adds a left inset of space to every item. A negative value pulls items left, which is how
     * clearExtraSpacingBetweenCards offsets the earlier positive one.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.left = space;
        }
    }

    /**
     * Builds a decoration with the card spacing negated, e.g. a 12 px spacing becomes -12.
     */
    private void clearExtraSpacingBetweenCards(RecyclerView recyclerView) {
        int spacingBetweenCards = -mContext.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingBetweenCards));

    }

    /**
     * Builds a new array on each call, e.g. songs with ids 5 and 9 give {5, 9}. The constructor
     * stores the result in songIDs.
     */
    public long[] getSongIds() {
        // Every song of the list is kept, in order.
        final List<Song> songList = new ArrayList<>(arraylist);
        final long[] list = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            list[i] = songList.get(i).id;
        }
        return list;
    }

}
