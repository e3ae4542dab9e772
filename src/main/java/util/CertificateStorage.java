package util;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies files: for the installers a file is copied into a folder under its own name, replacing
 * a file of that name; for the script File API a file or directory tree is copied to a new path.
 */
public class CertificateStorage {

    @Inject
    public CertificateStorage() {
    }

    public void copy(String sourcePath, String targetFolder) throws IOException {
        File source = new File(sourcePath);
        Files.copy(source.toPath(), new File(targetFolder, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies the file, or the directory with everything under it, to the target path.
     */
    public void copyFile(String sourcePath, String targetPath) throws IOException {
        copyTree(new File(sourcePath), new File(targetPath));
    }

    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            Files.createDirectories(target.toPath());
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("Cannot list " + source);
            }
            for (File child : children) {
                copyTree(child, new File(target, child.getName()));
            }
        } else {
            Files.copy(source.toPath(), target.toPath());
        }
    }
}
