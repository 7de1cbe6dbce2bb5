/*
 * Wraps the image list that LastFmClient parsed from artist.getinfo.
 */
package in.veltetix.amplifymusicpro.lastfmapi.models;

import java.util.List;

public class LastfmArtist {

    /**
     * The artist's images, small to large.
     */
    public final List<Artwork> mArtwork;

    public LastfmArtist(List<Artwork> artwork) {
        mArtwork = artwork;
    }
}
