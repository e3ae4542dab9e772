/*
 * Looks through the SD card manager's mounts for a removable one and returns it, or absent when
 * none is found or the lookup fails.
 */
package app.agent2;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalSdCardDetector implements SdCardMountProvider {

    private static final Logger LOG = LoggerFactory.getLogger(ExternalSdCardDetector.class);

    private final SdCardManager sdCardManager;

    @Inject
    public ExternalSdCardDetector(SdCardManager sdCardManager) {
        this.sdCardManager = sdCardManager;
    }

    @Override
    public Optional<SdCardMount> getSdCardMount() {
        try {
            SdCardMount sdCardMount = null;
            // There is no break, so when several mounts are removable, the last one in iteration
            // order wins.
            for (SdCardMount mount : this.sdCardManager.getMounts()) {
                if (mount.isRemovable()) {
                    sdCardMount = mount;
                }
            }
            if (sdCardMount != null) {
                return Optional.of(sdCardMount);
            }
        } catch (SdCardException e) {
            LOG.warn("Failed checking for external SD card availability", e);
        } catch (RuntimeException e) {
            LOG.warn("Failed checking for external SD card availability", e);
        }

        return Optional.absent();
    }
}
