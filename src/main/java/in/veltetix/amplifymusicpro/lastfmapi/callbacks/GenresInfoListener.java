/*
 * The result of LastFmClient.getGenresInfo, always delivered on the main thread.
 */
package in.veltetix.amplifymusicpro.lastfmapi.callbacks;

import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmGenres;

public interface GenresInfoListener {

    void genresInfoSuccess(LastfmGenres genres);

    void genresInfoFailed();
}
