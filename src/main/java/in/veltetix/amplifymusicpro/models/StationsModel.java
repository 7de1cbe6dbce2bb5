/*
 * A Realm record of a radio station. Realm uses the getters, the setters and the implicit
 * no-argument constructor, and id is the primary key the caller must keep unique. favorite is the
 * only flag; it defaults to false until setFavorite is called.
 */
package in.veltetix.amplifymusicpro.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A radio station stored in Realm: its name, image address, stream address and favourite mark.
 */
public class StationsModel extends RealmObject {
    @PrimaryKey
    private int id;
    private String name;
    private String imageUrl;
    private String stream;
    private boolean favorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
