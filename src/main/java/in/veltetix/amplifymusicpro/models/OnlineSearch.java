package in.veltetix.amplifymusicpro.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An online search result stored in Realm: its video id and title, its thumbnail and the address
 * that plays it.
 */
public class OnlineSearch extends RealmObject {
    @PrimaryKey
    private int id;
    private String videoId;
    private String videoTitle;
    private String thumbnail;
    private String stream;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }
}
