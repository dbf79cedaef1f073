package sticker;

/**
 * The tag set on a sticker view: its place in StickerRegistry.stickers and an optional text.
 */
public class StickerTag {

    public int index;
    public String text;

    public StickerTag(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
