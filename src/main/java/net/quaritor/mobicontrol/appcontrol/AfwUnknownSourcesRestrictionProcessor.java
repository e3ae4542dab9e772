package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the unknown-sources restrictions through the manager. While the agent installs packages
 * the restrictions are lifted and locked: requests to change them are remembered and applied when
 * the last installation unlocks them.
 */
public class AfwUnknownSourcesRestrictionProcessor implements UnknownSourcesRestrictionProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwUnknownSourcesRestrictionProcessor.class);

    private final UnknownSourcesRestrictionManager manager;
    private int lockCount;
    private boolean userRestricted;
    private boolean deviceRestricted;

    @Inject
    public AfwUnknownSourcesRestrictionProcessor(final UnknownSourcesRestrictionManager manager) {
        this.manager = manager;
    }

    private boolean isLocked() {
        return lockCount > 0;
    }

    @Override
    public synchronized void enableRestrictionForCurrentUser() {
        if (isLocked()) {
            userRestricted = true;
        } else {
            manager.enableRestrictionForCurrentUser();
        }
    }

    @Override
    public synchronized void disableRestrictionForCurrentUser() {
        if (isLocked()) {
            userRestricted = false;
        } else {
            manager.disableRestrictionForCurrentUser();
        }
    }

    @Override
    public synchronized boolean isRestrictionAppliedForCurrentUser() {
        return isLocked() ? userRestricted : manager.isRestrictionAppliedForCurrentUser();
    }

    @Override
    public synchronized void enableRestrictionForDevice() {
        if (isLocked()) {
            deviceRestricted = true;
        } else {
            manager.enableRestrictionForDevice();
        }
    }

    @Override
    public synchronized void disableRestrictionForDevice() {
        if (isLocked()) {
            deviceRestricted = false;
        } else {
            manager.disableRestrictionForDevice();
        }
    }

    @Override
    public synchronized boolean isRestrictionAppliedForDevice() {
        return isLocked() ? deviceRestricted : manager.isRestrictionAppliedForDevice();
    }

    @Override
    public synchronized void disableRestrictionsAndLock() {
        if (lockCount++ == 0) {
            userRestricted = manager.isRestrictionAppliedForCurrentUser();
            deviceRestricted = manager.isRestrictionAppliedForDevice();
            LOGGER.debug("lifting restrictions: user={}, device={}", userRestricted, deviceRestricted);
            if (userRestricted) {
                manager.disableRestrictionForCurrentUser();
            }
            if (deviceRestricted) {
                manager.disableRestrictionForDevice();
            }
        }
    }

    @Override
    public synchronized void enableRestrictionsAndUnlock() {
        if (!isLocked()) {
            return;
        }
        if (--lockCount == 0) {
            LOGGER.debug("restoring restrictions: user={}, device={}", userRestricted, deviceRestricted);
            if (userRestricted) {
                manager.enableRestrictionForCurrentUser();
            }
            if (deviceRestricted) {
                manager.enableRestrictionForDevice();
            }
        }
    }
}
