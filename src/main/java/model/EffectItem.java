package model;

/**
 * A theme offered by the store (one entry of Get_Theme), or an ad row of its grid (type "ad").
 */
public class EffectItem {
    public String name;
    public String thumbnailUrl;
    public String downloadUrl;
    /** The size of the zip in bytes, for the download progress. */
    public int size;
    /** "ad" for an ad row; anything else is a theme. */
    public String type = "data";
    public String category;

    public EffectItem() {
    }

    public EffectItem(String name, String thumbnailUrl, String downloadUrl, int size) {
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.downloadUrl = downloadUrl;
        this.size = size;
    }
}
