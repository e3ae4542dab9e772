package listing;

import comm.messages.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files and folders found under one folder (its path ends with a separator), as the file store
 * lists them for the server: the files in it and, for each folder in it, that folder's listing.
 */
public class FileListing {
    private final String path;
    private final List<FileInfo> files = new ArrayList<>();
    private final List<FileListing> directories = new ArrayList<>();

    public FileListing(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void addFile(FileInfo file) {
        files.add(file);
    }

    public void add(FileInfo file) {
        addFile(file);
    }

    public void addDirectory(FileListing directory) {
        directories.add(directory);
    }

    public List<FileInfo> getFiles() {
        return Collections.unmodifiableList(files);
    }

    public List<FileListing> getDirectories() {
        return Collections.unmodifiableList(directories);
    }

    @Override
    public String toString() {
        return "FileListing{path='" + path + "', files=" + files.size() + ", directories=" + directories.size() + '}';
    }
}
