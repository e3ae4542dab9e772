package packager;

import com.google.inject.Inject;

import java.io.File;

import agent.storage.StorageDirectory;
import app.agent2.StorageSpaceProvider;
import app.messagebus.Subscriber;
import app.storage2.FileOperationsApi;
import app.storage2.FilePermissionsApi;
import app.storage2.PathProvider;

/**
 * Moves package files into the backup directory under the storage directory. ReinstallTask derives
 * the same directory to find them by descriptor name.
 */
@Subscriber
public class DirectoryPackageInstaller extends PackageFileMover {
    private final String directoryPath;

    @Inject
    DirectoryPackageInstaller(FileOperationsApi fileOperationsApi, FilePermissionsApi filePermissions,
                              PathProvider pathProvider, @StorageDirectory String backupDir, StorageSpaceProvider storageSpaceProvider) {
        super(fileOperationsApi, filePermissions, pathProvider, storageSpaceProvider);
        // Computed once at construction; the destination stays fixed for this instance.
        directoryPath = PackageBackupPaths2.getBackupPath(backupDir);
    }

    @Override
    String getPackageName(PackageDescriptor packageDescriptor) {
        return packageDescriptor.getName();
    }

    @Override
    File getSourceFile(PackageDescriptor packageDescriptor) {
        return new File(packageDescriptor.getFilePath());
    }

    @Override
    String getDestinationDir() {
        return directoryPath;
    }
}
