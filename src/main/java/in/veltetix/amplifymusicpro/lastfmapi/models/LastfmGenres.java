/*
 * Wraps the image list that LastFmClient parsed from tag.getinfo.
 */
package in.veltetix.amplifymusicpro.lastfmapi.models;

import java.util.List;

public class LastfmGenres {

    /**
     * The tag's images, small to large.
     */
    public final List<Artwork> mArtwork;

    public LastfmGenres(List<Artwork> artwork) {
        mArtwork = artwork;
    }
}
