package model;

/**
 * One downloaded theme: its folder name, its thumb.png and the folder of its numbered frames.
 */
public class ThemeItem {
    public String name;
    public String iconPath;
    public String folderPath;

    public ThemeItem(String name, String iconPath, String folderPath) {
        this.name = name;
        this.iconPath = iconPath;
        this.folderPath = folderPath;
    }
}
