package in.veltetix.amplifymusicpro.models;

/**
 * Read by PlaylistFragment: name is the row title and songCount drives the plural line.
 */
public class Playlist {
    public final long id;
    public final String name;
    public final int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
