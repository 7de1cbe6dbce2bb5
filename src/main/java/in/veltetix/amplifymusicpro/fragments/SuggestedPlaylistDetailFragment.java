/*
 * Shows the header of a suggested genre playlist and hosts its song list. The genre id and name
 * come from the arguments. The name titles the collapsing toolbar and is sent to LastFmClient, and
 * both are handed to an embedded SuggestedPlaylistMusicFragment. On success the third artwork is
 * shown, Palette picks the scrim and status bar color, and 100 ms later the image is fetched again
 * to show a blurred copy only until the sharp one arrives. artLoaded and scrimColor carry state
 * between these callbacks and onResume.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.lastfmapi.LastFmClient;
import in.veltetix.amplifymusicpro.lastfmapi.callbacks.GenresInfoListener;
import in.veltetix.amplifymusicpro.lastfmapi.models.GenresQuery;
import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmGenres;
import in.veltetix.amplifymusicpro.utils.ATEUtils;
import in.veltetix.amplifymusicpro.utils.Helpers;
import in.veltetix.amplifymusicpro.utils.ImageUtils;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

public class SuggestedPlaylistDetailFragment extends Fragment {
    /**
     * Header image; it receives either the sharp artwork or, before that arrives, its blurred
     * copy.
     */
    ImageView artImage;
    /**
     * Genre id string from the arguments, possibly several ids joined by commas, passed unchanged
     * to the song list; it stays empty without arguments.
     */
    String genreId = "";
    String navigateGenres = "";
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    Toolbar toolbar;
    /**
     * Set once the sharp artwork finishes loading; from then on the blurred placeholder is never
     * applied, so it cannot cover the real image.
     */
    boolean artLoaded = false;
    /**
     * Last color taken from the artwork's palette; -1 means none has been picked yet, and onResume
     * reapplies it only when it differs from -1.
     */
    int scrimColor = -1;

    public static SuggestedPlaylistDetailFragment newInstance(String genresId,
                                                              String genreName, boolean useTransition, String transitionName) {
        SuggestedPlaylistDetailFragment fragment = new SuggestedPlaylistDetailFragment();
        Bundle args = new Bundle();

        args.putString("genre_id", genresId);
        args.putString("navigate_genres", genreName);
        args.putBoolean("transition", useTransition);
        // The transition name is stored only when a transition is requested. Otherwise
        // transitionName is dropped.
        if (useTransition)
            args.putString("transition_name", transitionName);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without arguments both fields keep their empty defaults, so the title is empty and the
        // song list loads nothing.
        if (getArguments() != null) {
            genreId = getArguments().getString("genre_id");
            navigateGenres = getArguments().getString("navigate_genres");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_genres_detail, container, false);

        artImage = rootview.findViewById(R.id.artist_art);

        collapsingToolbar = rootview.findViewById(R.id.collapsing_toolbar);

        Typeface technoFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + getString(R.string.technofont) + ".ttf");

        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.ligth_jarvis));
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.ligth_jarvis));
        collapsingToolbar.setExpandedTitleTypeface(technoFont);
        collapsingToolbar.setCollapsedTitleTypeface(technoFont);
        appBar = rootview.findViewById(R.id.app_bar);
        toolbar = rootview.findViewById(R.id.toolbar);
        setupToolbar();

        setUpGenresDetails();
        // The child fragment manager ties the song list to this fragment's lifecycle, and replace
        // leaves a single list in R.id.container each time the view is rebuilt.
        getChildFragmentManager().beginTransaction().replace(R.id.container, SuggestedPlaylistMusicFragment.newInstance(genreId, navigateGenres)).commit();

        return rootview;
    }


    /**
     * Requires the host to be an AppCompatActivity. The action bar's own title is hidden because
     * the collapsing toolbar draws the genre name, and the up arrow is shown.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    private void setUpGenresDetails() {
        // The title is set from the arguments at once, so the header has text even when the
        // Last.fm request fails; the query itself uses the name, not genreId.
        collapsingToolbar.setTitle(navigateGenres);
        LastFmClient.getInstance(getActivity()).getGenresInfo(new GenresQuery(navigateGenres), new GenresInfoListener() {
            @Override
            public void genresInfoSuccess(LastfmGenres genres) {
                // A null result leaves the header image as the layout set it.
                if (genres != null) {
                    // Uses the artwork entry at index 2, so the list needs at least three entries;
                    // a failed load shows R.drawable.amplify instead.
                    ImageLoader.getInstance().displayImage(genres.mArtwork.get(2).mUrl, artImage, new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .showImageOnFail(R.drawable.amplify)
                                    .build(),
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    artLoaded = true;
                                    // Any exception while starting palette generation is dropped,
                                    // and the scrim keeps its previous color.
                                    try {
                                        Palette.Builder palette = new Palette.Builder(loadedImage);
                                        palette.generate(new Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(Palette palette) {
                                                // The vibrant swatch is preferred and the muted one
                                                // is the fallback; when both are null nothing
                                                // changes.
                                                Palette.Swatch color = palette.getVibrantSwatch();
                                                if (color != null) {
                                                    scrimColor = color.getRgb();
                                                    collapsingToolbar.setContentScrimColor(scrimColor);
                                                    // The palette callback can arrive after the fragment
                                                    // has left its activity, so the status bar is
                                                    // colored only while one is attached.
                                                    if (getActivity() != null)
                                                        ATEUtils.setStatusBarColor(getActivity(), Helpers.getATEKey(getActivity()), scrimColor);

                                                } else {
                                                    Palette.Swatch defaultColor = palette.getMutedSwatch();
                                                    if (defaultColor != null) {
                                                        scrimColor = defaultColor.getRgb();
                                                        collapsingToolbar.setContentScrimColor(scrimColor);
                                                        if (getActivity() != null)
                                                            ATEUtils.setStatusBarColor(getActivity(), Helpers.getATEKey(getActivity()), scrimColor);

                                                    }
                                                }
                                            }
                                        });

                                    } catch (Exception e) {
                                    }
                                }
                            });
                    // After 100 ms the same artwork URL is requested again, without a target view,
                    // to build the blurred placeholder.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBlurredPlaceholder(genres);
                        }
                    }, 100);
                }
            }

            // On failure the header keeps only its title; no image or color is set.
            @Override
            public void genresInfoFailed() {
            }
        });


    }

    private void setBlurredPlaceholder(LastfmGenres genres) {
        // The blur task starts only while the fragment is attached and the sharp image has not yet
        // completed.
        ImageLoader.getInstance().loadImage(genres.mArtwork.get(2).mUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (getActivity() != null) {
                    if (!artLoaded)
                        new setBlurredAlbumArt().execute(loadedImage);


                }
            }
        });

    }

    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
        /**
         * Only the first bitmap is used. A null bitmap or any exception from ImageUtils yields
         * null, which applyBlurredArt ignores.
         */
        protected Drawable createBlurredArt(Bitmap... loadedImage) {
            Drawable bitmapDrawable = null;
            try {

                if (loadedImage[0] != null) {
                    bitmapDrawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0],
                            getActivity(), 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmapDrawable;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(Bitmap[] params) {
            return createBlurredArt(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            applyBlurredArt(result);
        }

        protected void applyBlurredArt(Drawable result) {
            // artLoaded is checked again because the sharp image can finish while the blur is
            // running, so the blurred copy never replaces it.
            if (result != null && !artLoaded) {
                artImage.setImageDrawable(result);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the toolbar transparent so the collapsing toolbar's image and scrim show through.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        PreferencesUtility.showBackground(getActivity());
        // Reapplies the saved scrim on return, since the status bar color is set on the activity
        // and not kept by this fragment.
        if (scrimColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(scrimColor);
            String scrimKey = Helpers.getATEKey(getActivity());
            ATEUtils.setStatusBarColor(getActivity(), scrimKey, scrimColor);
        }
    }


}
