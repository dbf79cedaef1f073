package model;

/**
 * A sticker pack offered by the store (one entry of Get_Sticker), or an ad row of its grid
 * (type "ad").
 */
public class StickerItem {
    public String name;
    public String imageUrl;
    public String downloadUrl;
    /** The size of the zip in bytes, for the download progress. */
    public int fileSize;
    /** "ad" for an ad row; anything else is a sticker pack. */
    public String type = "data";
    public String category;

    public StickerItem() {
    }

    public StickerItem(String name, String imageUrl, String downloadUrl, int fileSize) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;
    }
}
