/*
 * Wraps AbstractDeviceAdminHelperImpl so that normal and silent activation are handed to the
 * injected Executor, and the call returns after queuing the work rather than after it finishes.
 * Deactivation, disable requests, password changes and the missing add-admin activity case run
 * directly on the caller's thread. This class does nothing to order queued activation work against
 * later direct calls such as deactivation, so that order depends on the executor.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DeviceAdminHelper} that runs admin activation handling on an {@link Executor}.
 */
public class AsyncDeviceAdminHelper implements DeviceAdminHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncDeviceAdminHelper.class);

    private final AbstractDeviceAdminHelperImpl deviceAdminHelperImpl;

    private final Executor executor;

    @Inject
    AsyncDeviceAdminHelper(final AbstractDeviceAdminHelperImpl deviceAdminHelperImpl, final Executor executor) {
        this.deviceAdminHelperImpl = deviceAdminHelperImpl;
        this.executor = executor;
    }

    @Override
    public void handleAdminActivation() {
        LOGGER.debug("begin");
        // Only queues the work; the caller returns before activation handling runs, and any
        // exception it throws surfaces on the executor's thread.
        executor.execute(() -> {
            LOGGER.debug("$[run] - begin");
            deviceAdminHelperImpl.handleAdminActivation();
            LOGGER.debug("$[run] - end");
        });
        LOGGER.debug("end");
    }

    @Override
    public void handleAdminDeactivation() {
        // Synchronous: runs on the caller's thread, unlike the activation paths.
        deviceAdminHelperImpl.handleAdminDeactivation();
    }

    @Override
    public void handleAdminDisableRequested() {
        deviceAdminHelperImpl.handleAdminDisableRequested();
    }

    @Override
    public void handleAdminPasswordChanged() {
        deviceAdminHelperImpl.handleAdminPasswordChanged();
    }

    @Override
    public void handleAdminSilentActivation() {
        LOGGER.debug("begin");
        // Silent activation is queued in the same way as normal activation.
        executor.execute(() -> {
            LOGGER.debug("$[run] - begin");
            deviceAdminHelperImpl.handleAdminSilentActivation();
            LOGGER.debug("$[run] - end");
        });
        LOGGER.debug("end");
    }

    @Override
    public void handleDeviceAdminAddActivityNotFound() {
        deviceAdminHelperImpl.handleDeviceAdminAddActivityNotFound();
    }
}
