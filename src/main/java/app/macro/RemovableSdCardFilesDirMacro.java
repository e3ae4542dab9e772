/*
 * Supplies the removablesdcard_agent_files_directory macro. It walks SdCardManager's external
 * files directories and takes the first non-null one that the manager reports as lying on a
 * removable mount. isEnabled and getValue each repeat the scan, and a manager exception is logged
 * and treated the same as no match.
 */
package app.macro;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.FileUtils2;

import java.io.File;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports "removablesdcard_agent_files_directory" - path to the agent files dir on the removable sdcard.
 */
class RemovableSdCardFilesDirMacro extends BaseMacro {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemovableSdCardFilesDirMacro.class);

    private final SdCardManager sdCardManager;

    @Inject
    RemovableSdCardFilesDirMacro(SdCardManager sdCardManager) {
        super("removablesdcard_agent_files_directory");

        this.sdCardManager = sdCardManager;
    }

    private Optional<File> findRemovableFilesDir() {
        try {
            File[] externalFilesDirs = sdCardManager.getExternalFilesDirs();

            for (File externalFilesDir : externalFilesDirs) {
                // Null entries are skipped before isMountRemovable is asked, so a null slot in the
                // array does not stop the scan.
                if (externalFilesDir != null && sdCardManager.isMountRemovable(externalFilesDir)) {
                    return Optional.of(externalFilesDir);
                }
            }
        } catch (SdCardException e) {
            LOGGER.error("Unable to resolve removablesdcard_agent_files_directory macro", e);
        }

        return Optional.absent();
    }

    @Override
    public boolean isEnabled() {
        return findRemovableFilesDir().isPresent();
    }

    @Override
    public String getValue() {
        final Optional<File> mount = findRemovableFilesDir();

        // With no matching directory the macro expands to the fixed REMOVABLE_SDCARD_NOT_FOUND
        // text; otherwise the path is passed through FileUtils2.withTrailingSeparator.
        return !mount.isPresent() ? "REMOVABLE_SDCARD_NOT_FOUND" : FileUtils2.withTrailingSeparator(mount.get().toString());
    }
}
