package model;

/**
 * One picked photo.
 */
public class ImageItem {
    public String imagePath;
    /** How many times the photo is in the selection. */
    public int selectedCount;
}
