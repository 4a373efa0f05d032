/*
 * Stand-in for the USB mass-storage driver (libaums-shaped): a file or folder on the
 * folder-backed drive.
 */
package usbstorage.fs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a host File: the root is the entry with no parent, named "/", and listed children take
 * this entry as parent. delete removes the whole tree depth first and refuses the root.
 */
public class FileEntry {

    private final File file;
    private final FileEntry parent;

    FileEntry(File file, FileEntry parent) {
        this.file = file;
        this.parent = parent;
    }

    public String getName() {
        return parent == null ? "/" : file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public FileEntry getParent() {
        return parent;
    }

    public long getLength() {
        return file.isDirectory() ? 0 : file.length();
    }

    public long getLastModified() {
        return file.lastModified();
    }

    public FileEntry[] listFiles() throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            throw new IOException("not a directory: " + file);
        }
        FileEntry[] entries = new FileEntry[children.length];
        for (int i = 0; i < children.length; i++) {
            entries[i] = new FileEntry(children[i], this);
        }
        return entries;
    }

    /** Reads the file's content. */
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public void delete() throws IOException {
        if (isRoot()) {
            throw new IOException("cannot delete the root directory");
        }
        deleteRecursive(file);
    }

    private static void deleteRecursive(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        if (!f.delete()) {
            throw new IOException("cannot delete " + f);
        }
    }
}
