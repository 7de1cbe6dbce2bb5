/*
 * An immutable genre record: id and name; the id is what GenresDetailFragment passes on.
 */
package in.veltetix.amplifymusicpro.models;

public class Genres {
    public final long id;
    public final String name;

    public Genres(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
