package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the admin state that the device admin receiver reports. Until the receiver reports, the
 * state is asked of the {@link DeviceAdministrationManager} bound for this device.
 */
@Singleton
public class DeviceAdminContext implements AdminContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceAdminContext.class);

    private final DeviceAdministrationManager administrationManager;
    private Boolean adminActive;
    private boolean silentlyActivated;

    @Inject
    public DeviceAdminContext(final DeviceAdministrationManager administrationManager) {
        this.administrationManager = administrationManager;
    }

    @Override
    public synchronized boolean isAdminActive() {
        if (adminActive == null) {
            adminActive = administrationManager.isAdminActive();
        }
        return adminActive;
    }

    @Override
    public synchronized void activateAdmin() {
        adminActive = true;
    }

    @Override
    public synchronized void deactivateAdmin() {
        adminActive = false;
    }

    @Override
    public synchronized boolean isSilentlyActivated() {
        return silentlyActivated;
    }

    @Override
    public synchronized void setSilentlyActivated(final boolean silentlyActivated) {
        this.silentlyActivated = silentlyActivated;
    }

    @Override
    public <T, E extends Throwable> T execute(final BaseAdminRunnableWithResult<T, E> runnable) throws E {
        if (!isAdminActive()) {
            LOGGER.warn("Device admin is not active, skipping {}", runnable.getName());
            return runnable.getDefaultResult();
        }
        return runnable.run();
    }
}
