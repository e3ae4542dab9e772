/*
 * Chooses the file manager for a storage path. Paths on a removable mount, and paths PathChecker
 * allows, get an SdCardRandomAccessFile that sends file operations through SdCardFileApi. Every
 * other path falls back to the FileSaverRouter default, as does any path whose check throws
 * SdCardException.
 */
package file.sdcard;

import comm.asyncfile.FileSaverFactory;
import comm.asyncfile.FileSaverRouter;
import comm.asyncfile.PathChecker;
import comm.asyncfile.RandomAccessFileManager;

import java.io.File;

import javax.inject.Inject;

import app.sdcard.SdCardFileApi;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SdCardFileManagerFactory extends FileSaverRouter {
    private static final Logger log = LoggerFactory.getLogger(SdCardFileManagerFactory.class);

    private final SdCardManager sdCardManager;
    private final PathChecker systemPathResolver;
    private final SdCardFileApi sotiFileSystemPolicy;

    @Inject
    public SdCardFileManagerFactory(SdCardManager sdCardManager,
                                    PathChecker systemPathResolver,
                                    SdCardFileApi sotiEnterpriseFileSystemPolicy,
                                    FileSaverFactory fileSaverFactory) {
        super(fileSaverFactory);

        this.sdCardManager = sdCardManager;
        this.systemPathResolver = systemPathResolver;
        this.sotiFileSystemPolicy = sotiEnterpriseFileSystemPolicy;
    }

    @Override
    public RandomAccessFileManager createFileManager(final String storageCard) {
        try {
            // Short-circuit evaluation means isAllowedPath runs only when the mount is not
            // removable.
            if (sdCardManager.isMountRemovable(new File(storageCard))            // path is a reference to an external storage card
                    || systemPathResolver.isAllowedPath(storageCard)) {         // path is allowed by the system
                return new SdCardRandomAccessFile(sotiFileSystemPolicy);
            }

        } catch (SdCardException error) {
            // The exception is logged but not rethrown, so a failed mount check still yields the
            // parent's manager.
            log.error("failed to get random access file-manager ", error);
        }
        return super.createFileManager(storageCard);
    }
}
