/*
 * Supplies the internalsdcard macro by finding the first SdCardManager mount that is not
 * removable, using RemovableSdCardMacro's predicate negated. isEnabled and getValue each run the
 * search again, so nothing is cached and the result follows the current mounts. A manager
 * exception is logged and treated as no mount.
 */
package app.macro;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import app.util2.FileUtils2;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports "internalsdcard" - the full path to the internal sdcard.
 */
class InternalSdCardMacro extends BaseMacro {

    private static final Logger LOGGER = LoggerFactory.getLogger(InternalSdCardMacro.class);

    private final SdCardManager sdCardManager;

    @Inject
    InternalSdCardMacro(SdCardManager sdCardManager) {
        super("internalsdcard");

        this.sdCardManager = sdCardManager;
    }

    private SdCardMount findInternalSdCardMount() {
        try {
            // Iterables.find with a null default returns null instead of throwing when no mount
            // matches.
            return Iterables.find(sdCardManager.getMounts(), Predicates.not(RemovableSdCardMacro.removablePredicate), null);
        } catch (SdCardException e) {
            LOGGER.error("Unable to resolve internalsdcard macro", e);
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        return findInternalSdCardMount() != null;
    }

    @Override
    public String getValue() {
        final SdCardMount mount = findInternalSdCardMount();

        // Because the search is repeated here, a mount that is absent at this moment yields the
        // fixed INTERNAL_SDCARD_NOT_FOUND text rather than an exception.
        return mount == null ? "INTERNAL_SDCARD_NOT_FOUND" : FileUtils2.withTrailingSeparator(mount.getMountPoint().toString());
    }
}
