package in.veltetix.amplifymusicpro.lastfmapi.callbacks;

import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmGenres;

public interface GenresInfoListener {

    void genresInfoSucess(LastfmGenres genres);

    void genresInfoFailed();
}
