/*
 * The tag name that LastFmClient sends as the "tag" parameter.
 */
package in.veltetix.amplifymusicpro.lastfmapi.models;

public class GenresQuery {

    public final String mGenres;

    public GenresQuery(String genres) {
        mGenres = genres;
    }
}
