/*
 * Supplies the removablesdcard macro from the first SdCardManager mount whose isRemovable is true.
 * The public removablePredicate is shared: InternalSdCardMacro negates it to find the internal
 * mount, so changing it changes both macros. Each isEnabled and getValue call repeats the lookup,
 * and a manager exception is logged and treated as no mount.
 */
package app.macro;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import app.util2.FileUtils2;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports "removablesdcard" - the full path to the removable sdcard.
 * The mount point returned for this macro have a trailing path separator.
 */
class RemovableSdCardMacro extends BaseMacro {

    /**
     * Returns false for a null mount, so a null entry in the mount list is never chosen as
     * removable.
     */
    public static final Predicate<SdCardMount> removablePredicate = new Predicate<SdCardMount>() {

        @Override
        public boolean apply(SdCardMount mount) {
            return mount != null && mount.isRemovable();
        }
    };

    private static final Logger LOGGER = LoggerFactory.getLogger(RemovableSdCardMacro.class);

    private final SdCardManager sdCardManager;

    @Inject
    RemovableSdCardMacro(SdCardManager sdCardManager) {
        super("removablesdcard");

        this.sdCardManager = sdCardManager;
    }

    private SdCardMount findRemovableSdCardMount() {
        try {
            // The null default makes an empty or all-internal mount list return null rather than
            // throw NoSuchElementException.
            return Iterables.find(sdCardManager.getMounts(), removablePredicate, null);
        } catch (SdCardException e) {
            LOGGER.error("Unable to resolve removablesdcard macro", e);
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        return findRemovableSdCardMount() != null;
    }

    @Override
    public String getValue() {
        final SdCardMount mount = findRemovableSdCardMount();

        return mount == null ? "REMOVABLE_SDCARD_NOT_FOUND" : FileUtils2.withTrailingSeparator(mount.getMountPoint().toString());
    }
}
