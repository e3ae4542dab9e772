package app.storage2;

import app.util2.FilePermission;

import com.google.inject.ImplementedBy;

import java.io.File;
import java.io.IOException;

/**
 * Sets the access rights of the agent's files, so that other apps (the package installer) can
 * read the files the agent hands them.
 */
@ImplementedBy(LocalFileSystem.class)
public interface FilePermissionsApi {
    /**
     * Gives the file the rights of the mode; true when every right could be set.
     */
    boolean applyPermission(File file, FilePermission permission);

    /**
     * Makes the file readable by others, and each folder above it that the agent owns readable and
     * searchable, up to the first folder the agent cannot change.
     */
    void applyPermissionsRecursively(String path) throws IOException;
}
