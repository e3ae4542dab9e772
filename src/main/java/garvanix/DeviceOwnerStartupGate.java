/*
 * Reports whether startup should wait for the app to become device owner, and performs that wait.
 * isWaiting is true only when admin compliance is pending and the app is not yet owner.
 * waitForDeviceOwner rechecks owner status once a second for up to 60 seconds. A device owner
 * check that throws counts as already owner, which ends any wait. createModule supplies the remote
 * control module for a configuration.
 */
package garvanix;

import android.content.Context;

import com.google.inject.Module;

import app.kickoff.DeviceOwnerChecker;
import app.logging.ProvisioningLogMarker;
import app.modules.RemoteControlModule;
import app.policy.ApiConfiguration;
import app.policy.RcApi;
import app.policy.RcConfiguration;
import app.util2.SystemTimeProvider;
import app.util2.TimeOutFactory;
import device.control.AndroidVersion;
import net.quaritor.mobicontrol.startup.ProvisioningHelper;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceOwnerStartupGate {

    private final Context context;

    private static final long WAIT_TIMEOUT_SECONDS = 60L;

    private static final long POLL_INTERVAL_MS = 1000L;

    public static final Companion Companion = new Companion();

    private static final Logger LOG = LoggerFactory.getLogger(DeviceOwnerStartupGate.class);

    public DeviceOwnerStartupGate(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the check throws, so a failing check makes isWaiting false and stops the
     * polling loop instead of spinning until timeout.
     */
    private final boolean isNotDeviceOwner() {
        boolean result = true;
        try {
            result = !DeviceOwnerChecker.isDeviceOwner(this.context);
        } catch (Exception exc) {
            LOG.debug(ProvisioningLogMarker.MARKER, "Failed to get the device owner status", exc);
            return false;
        }
        return result;
    }

    public static final class Companion {
        private Companion() {}
    }

    public final Module createModule(RcConfiguration rcConfiguration, ApiConfiguration configuration) {
        final Module defaultModule = new RemoteControlModule();
        final RcApi rcApi = rcConfiguration.getRcApi();
        // Every case falls through to default, so each call returns a new RemoteControlModule
        // whatever the RcApi; a null RcApi would throw a NullPointerException at the switch.
        switch (rcApi) {
            case SAMSUNG_RC_V1:
            case ANDROID_MEDIA_PROJECTION:

            case ANDROID_RC_PLUS:
            case VIRTUAL_DISPLAY:

            case SONY_DEVICE_CONTROL:

            case ZEBRA_RC:

            default:
                return defaultModule;
        }
    }

    public final boolean isWaiting() {
        boolean isNotDeviceOwner = isNotDeviceOwner();
        // The owner check runs even when compliance is not pending, so both values are available
        // for the log line.
        boolean isWaiting = ProvisioningHelper.isWaitingForAdminCompliance(context) && isNotDeviceOwner;
        LOG.debug(ProvisioningLogMarker.MARKER, "isWaiting: {} isNotDeviceOwner: {}", isWaiting, isNotDeviceOwner);
        return isWaiting;
    }

    public final void waitForDeviceOwner() {
        LOG.debug(ProvisioningLogMarker.MARKER, "Waiting for the device to become device owner");
        TimeOutFactory factory = new TimeOutFactory(new SystemTimeProvider());
        // TimeOutFactory takes milliseconds, so 60 seconds becomes 60000 ms, allowing about 60
        // one-second polls.
        TimeOutFactory.TimeOut timeOut = factory.create(TimeUnit.SECONDS.toMillis(WAIT_TIMEOUT_SECONDS));
        // The loop ends when the app becomes owner, when the check throws, or when the timeout
        // expires; the method returns normally in each case, so the caller cannot tell a timeout
        // from success.
        while (isNotDeviceOwner() && !timeOut.isExpired()) {
            try {
                //noinspection BusyWait
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException exc) {
                // An interrupt ends the wait at once rather than retrying, and the method returns
                // as it does after a timeout.
                LOG.debug(ProvisioningLogMarker.MARKER, "interrupted, continue guice injection", exc);
                break;
            }
        }
    }
}
