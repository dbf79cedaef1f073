package models;

/**
 * A music track the app plays under the video: the file's path and its length in milliseconds.
 */
public class MusicData {
    public String path;
    /** Length of the track in milliseconds. */
    public long duration;

    public MusicData() {
    }

    public MusicData(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return path + " (" + duration + " ms)";
    }
}
