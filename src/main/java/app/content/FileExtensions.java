package app.content;

/**
 * Helper for file name extensions.
 */
public final class FileExtensions {
    private FileExtensions() {
        // to prevent class being initialized
    }


    /**
     * Text after the last dot, lower-cased; "" without a dot. Example: "a.tar.GZ" gives "gz".
     */
    public static String getExtension(String filename) {
        int index = filename.lastIndexOf('.');
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1).toLowerCase();
        }
    }
    
    
}
