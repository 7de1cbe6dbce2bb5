package in.veltetix.amplifymusicpro.lastfmapi.callbacks;

import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmArtist;

public interface ArtistInfoListener {

    void artistInfoSucess(LastfmArtist artist);

    void artistInfoFailed();
}
