/*
 * Holds two mutable strings, first and second, set at construction.
 */
package app.audio;

public class TextPair {
    public String first;
    public String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
