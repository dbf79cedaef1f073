package model;

/**
 * One pick in the gallery: the folder and the position it was picked from, and the image's path.
 */
public class SelectedItem {
    public int folderIndex;
    public int imageIndex;
    public String imagePath;

    public SelectedItem(int folderIndex, int imageIndex, String imagePath) {
        this.folderIndex = folderIndex;
        this.imageIndex = imageIndex;
        this.imagePath = imagePath;
    }
}
