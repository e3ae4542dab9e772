/*
 * Supplies the package-specific paths for the file mover base class: the source is the package's
 * file name under the storage path, and the destination is the pkg_backup folder under the
 * injected storage directory.
 */
package packager;

import agent.storage.StorageDirectory;
import android.annotation.SuppressLint;
import app.agent2.StorageSpaceProvider;
import app.messagebus.Subscriber;
import app.storage2.FileOperationsApi;
import app.storage2.FilePermissionsApi;
import app.storage2.PathProvider;
import com.google.inject.Inject;

import java.io.File;

@Subscriber
public class PackageFileStore extends PackageFileMover {
    private final String backupDir;

    @Inject
    PackageFileStore(FileOperationsApi fileOps,
                     FilePermissionsApi filePerms,
                     PathProvider resolver,
                     @StorageDirectory String dirCardPath,
                     StorageSpaceProvider spaceProvider) {
        super(fileOps, filePerms, resolver, spaceProvider);
        // The storage directory is kept as given; the backup sub-folder is appended on each
        // getDestinationDir call.
        this.backupDir = dirCardPath;
    }

    @Override
    @SuppressLint("VisibleForTests")
    File getSourceFile(PackageDescriptor description) {
        // For a descriptor whose file name is "app.apk", the source is "app.apk" inside
        // getStoragePath().
        return new File(getStoragePath(), getPackageName(description));
    }

    @Override
    String getDestinationDir() {
        return PackageBackupPaths.backupPath(backupDir);
    }

    @Override
    String getPackageName(PackageDescriptor description) {
        return description.getPackageFileName();
    }
}
