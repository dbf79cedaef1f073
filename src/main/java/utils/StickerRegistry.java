package utils;

import java.util.ArrayList;

import sticker.StickerEntry;

/**
 * The stickers placed on the editing screens, in the order they were added. Each entry's index
 * (and its view's StickerTag index) equals its place in the list; selectedIndex is the place of
 * the sticker selected last, or -1.
 */
public class StickerRegistry {

    public static ArrayList<StickerEntry> stickers = new ArrayList<>();

    public static int selectedIndex = -1;
}
