/*
 * Moves a package file in either direction between a subclass-chosen source file and a destination
 * directory by copying and then deleting the source. Subclasses supply the package name, the
 * source file and the destination directory. The base class checks that the source is non-empty
 * and that enough free space would remain before moving. On the startup message it makes sure both
 * the destination directory and the package storage directory exist as folders.
 */
package packager;

import java.io.File;
import java.io.IOException;

import app.agent2.StorageSpaceProvider;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.storage2.FileOperationsApi;
import app.storage2.FilePermissionsApi;
import app.storage2.PathProvider;
import app.util2.FilePermission;
import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class PackageFileMover {
    private static final int MAX_RETRIES = 8;
    private static final long KILOBYTE = 1024L;
    /**
     * 1024 × 1024 × 8 bytes, an 8 MiB margin that must still be free after the copy.
     */
    private static final long MIN_FREE_SPACE = KILOBYTE * KILOBYTE * 8L;
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageFileMover.class);

    private final FileOperationsApi fileMover;
    private final FilePermissionsApi permissionSetter;
    private final PathProvider storage;
    private final StorageSpaceProvider freeSpaceChecker;

    PackageFileMover(final FileOperationsApi fileMover,
                     final FilePermissionsApi permissionSetter,
                     final PathProvider storage,
                     final StorageSpaceProvider freeSpaceChecker) {
        this.fileMover = fileMover;
        this.permissionSetter = permissionSetter;
        this.storage = storage;
        this.freeSpaceChecker = freeSpaceChecker;
    }

    /**
     * A plain file sitting at the path is deleted first so a folder can take its place. mkdir
     * creates only the last level, so the parent must already exist. Permissions are applied only
     * to a newly created folder.
     */
    private void ensureFolder(String path) {
        File dir = new File(path);
        if (dir.exists() && !dir.isDirectory()) { //if it is a file, we 'delete' it
            if (!dir.delete()) {
                LOGGER.error("fail to delete the file [{}]", dir);
            }
        }

        if (!dir.exists()) {
            boolean result = dir.mkdir();
            if (result) {
                permissionSetter.applyPermission(dir, FilePermission.RWXU_RWXG_XO);
            } else {
                LOGGER.debug("fail to create folder [{}]", dir);
            }
        }
    }

    /**
     * Success requires that the destination exists and has the same length as the source. The &&
     * chain means the source is deleted only after both checks pass, and a copy that throws leaves
     * the source in place.
     */
    private boolean moveFile(File sourceFile, File destinationFile) {
        boolean result = false;

        try {
            fileMover.copyFile(sourceFile.getPath(), destinationFile.getPath());
            result = destinationFile.exists() && destinationFile.length() == sourceFile.length() && sourceFile.delete();
        } catch (IOException e) {
            LOGGER.error("error : ", e);
        }

        return result;
    }

    private void moveIfSpaceAvailable(File sourceFile, File destinationFile) {
        // The size is read before validation; File.length gives 0 for a missing file, which
        // isValidFile then rejects.
        long requiredSpace = sourceFile.length();
        if (isValidFile(sourceFile) && hasEnoughSpace(destinationFile, requiredSpace)) {
            boolean success = moveFile(sourceFile, destinationFile);
            if (!success) {
                LOGGER.error("package [{}] was not moved successfully.", sourceFile.getPath());
            }
        } else {
            LOGGER.error("package [{}] was not moved successfully. Not enough space or source file is absent", sourceFile.getPath());
        }
    }

    void moveToDestination(PackageDescriptor pkg) {
        LOGGER.debug("begin");
        // A null or empty name stops the move before any file is touched.
        if (StringUtils.isNullOrEmpty(getPackageName(pkg))) {
            LOGGER.error("package name is null");
            return;
        }

        // The destination path is the destination directory joined with the package name.
        moveIfSpaceAvailable(getSourceFile(pkg), new File(getDestinationDir(), getPackageName(pkg)));
        LOGGER.debug("end");
    }

    abstract String getPackageName(PackageDescriptor pkg);
    abstract File getSourceFile(PackageDescriptor pkg);

    abstract String getDestinationDir();

    String getStoragePath() {
        return storage.getPkgDirectory();
    }

    /**
     * Free space is measured on the target's parent directory. For example, 20 MiB free minus a 10
     * MiB file leaves 10 MiB, above the margin, so the check passes; with 17 MiB free, 7 MiB
     * remains and it fails. A path with no parent always fails.
     */
    boolean hasEnoughSpace(File newFile, long requiredSpace) {
        File dir = newFile.getParentFile();
        return dir != null && (freeSpaceChecker.getAvailableBytes(dir.getPath()) - requiredSpace) > MIN_FREE_SPACE;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.startup"))
    public void cleanupDirectories() {
        ensureFolder(getDestinationDir());
        ensureFolder(getStoragePath());
    }

    /**
     * A zero-length file counts as invalid, as does a missing one.
     */
    boolean isValidFile(File file) {
        return file.exists() && file.length() > 0;
    }

    /**
     * Moves in the reverse direction, from the destination directory back to the source file path,
     * so the space check applies to the source file's parent directory.
     */
    void moveFromDestination(PackageDescriptor pkg) {
        LOGGER.debug("begin");
        if (StringUtils.isNullOrEmpty(getPackageName(pkg))) {
            LOGGER.error("package name is null");
            return;
        }

        moveIfSpaceAvailable(new File(getDestinationDir(), getPackageName(pkg)), getSourceFile(pkg));
        LOGGER.debug("end");
    }
}
