package model;

import java.util.Locale;

/**
 * Audio file formats the app meets, by file extension. The audio cutter reads and writes MP3 and
 * WAV; the others are named so that screens can recognise them.
 */
public enum AudioFormat {
    MP3("mp3"),
    WAV("wav"),
    AAC("aac"),
    AMR("amr"),
    OGG("ogg");

    private final String extension;

    AudioFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /** The format named by the text after the last dot of a file name, or null if none matches. */
    public static AudioFormat fromFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        for (AudioFormat format : values()) {
            if (format.extension.equals(ext)) {
                return format;
            }
        }
        return null;
    }
}
