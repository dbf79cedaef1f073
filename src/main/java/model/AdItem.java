/*
 * Plain holder for one more-apps entry; the constructor sets all five string fields, which stay
 * public and writable.
 */
package model;

/**
 * One entry of the more-apps list.
 */
public class AdItem {
    public String name;
    public String url;
    public String logo;
    public String description;
    public String rating;

    public AdItem(String name, String url, String logo, String description, String rating) {
        this.name = name;
        this.url = url;
        this.logo = logo;
        this.description = description;
        this.rating = rating;
    }
}
