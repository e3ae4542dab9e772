package app.agent2;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.sdcard.SdCardMount;

/**
 * Interface for listing available sd cards.
 */
public interface SdCardMountProvider {
    /**
     * Returns the sd card mount if found.
     *
     * @return the optional mount.
     */
    Optional<SdCardMount> getSdCardMount();
}
