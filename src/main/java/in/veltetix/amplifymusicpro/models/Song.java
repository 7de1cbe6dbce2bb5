/*
 * A media-store song. All fields are final except selected, which picking lists toggle on the
 * shared object.
 */
package in.veltetix.amplifymusicpro.models;

/**
 * A song of the device's media store. selected marks it in a picking list.
 */
public class Song {
    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    public final int duration;
    public boolean selected;

    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName,
                int duration) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
    }
}
