package files;

import java.util.Date;

/**
 * One row of the file browser: a folder or a file, with its date and size.
 */
public class FileEntry {
    public String name;
    public String path;
    /** The day it was last changed, as shown ("dd MMMM yyyy"). */
    public String modified;
    public boolean file;
    public boolean directory;
    public boolean selected;
    /** Bytes: the file's length, or for a folder the sum of its direct files. */
    public long size;
    public Date date;
    public boolean hidden;

    public FileEntry(String name, String path, String modified, boolean file, boolean directory,
                     boolean selected, long size, Date date, boolean hidden) {
        this.name = name;
        this.path = path;
        this.modified = modified;
        this.file = file;
        this.directory = directory;
        this.selected = selected;
        this.size = size;
        this.date = date;
        this.hidden = hidden;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isDirectory() {
        return directory;
    }
}
