/*
 * The result of LastFmClient.getArtistInfo, always delivered on the main thread.
 */
package in.veltetix.amplifymusicpro.lastfmapi.callbacks;

import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmArtist;

public interface ArtistInfoListener {

    void artistInfoSuccess(LastfmArtist artist);

    void artistInfoFailed();
}
