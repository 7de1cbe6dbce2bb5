/*
 * An immutable artist record: id, name, and counts of albums and songs.
 */
package in.veltetix.amplifymusicpro.models;

public class Artist {
    public final long id;
    public final String name;
    public final int albumCount;
    public final int songCount;

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }
}
