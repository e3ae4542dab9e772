package util;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies files for the installers: a file is copied into a folder under its own name, replacing
 * a file of that name.
 */
public class CertificateStorage {

    @Inject
    public CertificateStorage() {
    }

    public void copy(String sourcePath, String targetFolder) throws IOException {
        File source = new File(sourcePath);
        Files.copy(source.toPath(), new File(targetFolder, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
