package model;

import java.util.ArrayList;

/**
 * One folder of the gallery: its path and its images, newest first.
 */
public class ImageFolder {
    public String folderPath;
    public ArrayList<ImageItem> items = new ArrayList<>();
}
