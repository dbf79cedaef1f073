package music;

/**
 * One track of the server's music list.
 */
public class MusicTrack {
    public String title;
    /** The URL of the track's file. */
    public String assets;
    /** The file's size in bytes. */
    public int assetsSize;
    /** The length as the server shows it, e.g. "00:30". */
    public String duration;
}
