/*
 * Renders one page of the suggested playlist pager. newInstance stores the suggestion map, the
 * zero-based page number and the key, and onCreateView reads them back. The page gets the key as
 * its title, a two-digit number, a random translucent overlay and a fixed placeholder image.
 * Tapping the image opens the suggested playlist detail, passing the map's value for the key as
 * the id and the key as the name.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltetix.customresources.CustomTextView;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;

import java.util.HashMap;
import java.util.Random;

public class SuggestedPlaylistPagerFragment extends Fragment {

    /**
     * The map of the pager that made this page, kept in the page's arguments, so a restored page
     * and the pages of another pager each read their own.
     */
    private HashMap<String, String> suggestedPlaylist;
    private static final String ARG_PAGE_NUMBER = "pageNumber";
    private static final String ARG_SUGGESTION = "suggestion";
    private static final String KEY = "suggestionKey";
    private int foregroundColor;
    private CustomTextView playlistName;
    private CustomTextView playlistnumber;
    private CustomTextView playlisttype;
    private ImageView playlistImage;
    private CustomTextView songcount;
    private View foreground;
    private int pageNumber;
    /**
     * Five translucent color resources; one is picked at random for the overlay, so the color can
     * differ each time the view is recreated.
     */
    int[] transparentColors = new int[]{R.color.pink_transparent, R.color.green_transparent,
            R.color.blue_transparent, R.color.red_transparent, R.color.purple_transparent};
    private Context mContext;
    private int songCountInt;
    private String key;

    public static SuggestedPlaylistPagerFragment newInstance(HashMap<String, String> suggestion, int pageNumber, String suggestionKey) {
        SuggestedPlaylistPagerFragment fragment = new SuggestedPlaylistPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SUGGESTION, suggestion);
        args.putInt(ARG_PAGE_NUMBER, pageNumber);
        args.putString(KEY, suggestionKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_playlist_pager, container, false);
        // Arguments are assumed present, so the page must be made through newInstance.
        pageNumber = getArguments().getInt(ARG_PAGE_NUMBER);
        key = getArguments().getString(KEY);
        suggestedPlaylist = (HashMap<String, String>) getArguments().getSerializable(ARG_SUGGESTION);

        playlistName = root.findViewById(R.id.name);
        playlistName.setOwnFont(getString(R.string.technofont));
        playlistnumber = root.findViewById(R.id.number);
        playlistnumber.setOwnFont(getString(R.string.technofont));
        songcount = root.findViewById(R.id.songcount);
        songcount.setOwnFont(getString(R.string.font));
        playlisttype = root.findViewById(R.id.playlisttype);
        // INVISIBLE, not GONE, so the type label keeps its space in the layout.
        playlisttype.setVisibility(View.INVISIBLE);

        playlistImage = root.findViewById(R.id.playlist_image);
        foreground = root.findViewById(R.id.foreground);

        playlistImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the map has no entry for the key, toString throws, the exception is
                    // printed and the tap does nothing.
                    NavigationUtils.navigateToSuggestedPlaylistDetail(getActivity(), suggestedPlaylist.get(key).toString(), key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mContext = getContext();

        setUpPlaylistDetails();
        return root;
    }

    private void setUpPlaylistDetails() {
        playlistName.setText(key);
        // The page number is shown one-based and zero-padded to two digits: page 0 shows "01",
        // page 9 shows "10".
        int playlistPosition = getArguments().getInt(ARG_PAGE_NUMBER) + 1;
        String number;
        if (playlistPosition > 9) {
            number = String.valueOf(playlistPosition);
        } else {
            number = "0" + String.valueOf(playlistPosition);
        }
        playlistnumber.setText(number);

        Random rnd = new Random();
        int color = rnd.nextInt(transparentColors.length);
        foregroundColor = transparentColors[color];

        // foregroundColor holds a color resource id, resolve it to the actual color
        foreground.setBackgroundColor(getResources().getColor(foregroundColor));
        // Every page shows the same placeholder drawable; no playlist artwork is loaded here.
        playlistImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.amplify));

    }
}
