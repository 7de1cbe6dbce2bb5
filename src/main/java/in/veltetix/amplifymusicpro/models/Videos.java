/*
 * A mutable video record filled through setters; every field starts null. The duration stays text,
 * so callers must parse it before doing any arithmetic on it.
 */
package in.veltetix.amplifymusicpro.models;

/**
 * A video file: name, path, thumbnail hint and duration in milliseconds as text.
 */
public class Videos {
    private String name;
    private String location;
    private String thumbnail;
    private String duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
