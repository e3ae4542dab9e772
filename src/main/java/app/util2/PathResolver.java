/*
 * Maps a path string to a File, leaving the choice of base directory to each implementation.
 */
package app.util2;

import java.io.File;

public interface PathResolver {
    public File resolve(String path);
}
