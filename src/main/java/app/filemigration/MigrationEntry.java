package app.filemigration;

import android.net.Uri;

/**
 * One folder still to be copied by the file migration: where the migration provider lists it,
 * its file URI base, and the local folder it is copied into.
 */
public class MigrationEntry {
    private final Uri contentUri;
    private final String basePath;
    private final String targetFolder;

    public MigrationEntry(final Uri contentUri, final String basePath, final String targetFolder) {
        this.contentUri = contentUri;
        this.basePath = basePath;
        this.targetFolder = targetFolder;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getTargetFolder() {
        return targetFolder;
    }
}
