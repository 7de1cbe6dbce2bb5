/*
 * A Realm record of an online search result. Realm reads and writes the private fields through
 * these getters and setters and uses the implicit no-argument constructor. id is the primary key,
 * so the caller must set a value that no other stored row has; Realm does not assign it.
 */
package in.veltetix.amplifymusicpro.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An online search result stored in Realm: its title and the address that plays it.
 */
public class OnlineSearch extends RealmObject {
    @PrimaryKey
    private int id;
    private String videoTitle;
    private String stream;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }
}
