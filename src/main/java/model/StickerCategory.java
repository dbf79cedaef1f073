package model;

/**
 * A sticker pack in the category row: the path of its thumb.png and whether it is the chosen one.
 */
public class StickerCategory {

    public String thumbPath;
    public boolean selected;

    public StickerCategory(String thumbPath, boolean selected) {
        this.thumbPath = thumbPath;
        this.selected = selected;
    }
}
