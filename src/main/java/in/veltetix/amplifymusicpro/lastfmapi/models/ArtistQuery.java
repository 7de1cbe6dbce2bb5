/*
 * The artist name that LastFmClient sends as the "artist" parameter.
 */
package in.veltetix.amplifymusicpro.lastfmapi.models;

public class ArtistQuery {

    public final String mArtist;

    public ArtistQuery(String artist) {
        mArtist = artist;
    }
}
