/*
 * An immutable album record: id, title and number of songs.
 */
package in.veltetix.amplifymusicpro.models;

public class Album {
    public final long id;
    public final String title;
    public final int songCount;

    public Album(long id, String title, int songCount) {
        this.id = id;
        this.title = title;
        this.songCount = songCount;
    }
}
