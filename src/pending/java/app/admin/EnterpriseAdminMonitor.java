/*
 * Watches enterprise admin state for an AbstractEnterpriseManager. applyAdminPolicy registers a
 * listener with EnterpriseAdminClient, and revokeAdminPolicy removes it by passing null. The
 * listener maps the device-admin-disabled event to onAdminInactive and any other event to
 * onAdminActive. Both constructors call onStartup only after their own fields are set.
 * onStartService logs values read from DeviceInfoClient and tolerates a timeout.
 */
package app.admin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;

import app.enterprise.EnterpriseAdminClient;
import app.galmerio.PackageStateChecker;
import app.policy.FlagBinding;

import device.info.DeviceInfoClient;

import error.wrapper.TimeoutFailure;

import java.util.Set;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseAdminMonitor extends AbstractEnterpriseManager {

    private static final Logger log = LoggerFactory.getLogger(EnterpriseAdminMonitor.class);

    private final EnterpriseAdminClient adminManager2;
    private final DeviceInfoClient mdmServiceInfo;

    @Inject
    EnterpriseAdminMonitor(Context context, DeviceAdministrationManager adminManager1,
                           EnterpriseServiceDelegate serviceHub, EnterpriseStatusTracker failureReporter,
                           ActivityStopper activityStopper, @FlagBinding Set disabledFeatures,
                           PackageStateChecker stateChecker) {

        // Runs before this class's field initializers, so adminStateListener, adminManager2 and
        // mdmServiceInfo are still null while the superclass constructor runs.
        super(
                adminManager1,
                serviceHub,
                failureReporter,
                activityStopper,
                DeviceInfoClient.getServicePackageName(context),
                disabledFeatures,
                stateChecker);

        mdmServiceInfo = new DeviceInfoClient(context);
        adminManager2 = new EnterpriseAdminClient(context);

        // Called last, so any hook that startup triggers sees the client, the device info and the
        // listener already assigned.
        onStartup();
    }

    @Override
    protected void onStartService() {
        try {
            // The log line fills its placeholders with the device model and the agent version, in
            // that order. A TimeoutFailure from either read is logged and does not stop the
            // service from starting.
            log.info("MDM service version={}, Digest={}", mdmServiceInfo.getDeviceModel(), mdmServiceInfo.getAgentVersion());
        } catch (TimeoutFailure e) {
            log.warn("Exception", e);
        }
    }

    @Override
    protected synchronized boolean applyAdminPolicy() {
        log.debug("begin");

        boolean success = true;

        try {
            adminManager2.setAdminListener(adminStateListener);
            log.info("Started enterprise admin monitor!");
        } catch (RemoteException e) {
            log.warn("Exception", e);
            success = false;
        }

        log.debug("end");

        return success;
    }

    @Override
    protected synchronized void revokeAdminPolicy() {
        log.debug("begin");

        try {
            // Passing null clears the registered listener. A RemoteException is only logged, so
            // revocation never fails for the caller.
            adminManager2.setAdminListener(null);
            log.info("Stopped enterprise admin monitor!");
        } catch (RemoteException e) {
            log.warn("Exception", e);
        }

        log.debug("end");
    }

    private final EnterpriseAdminClient.AdminEventListener adminStateListener = new EnterpriseAdminClient.AdminEventListener() {

        @SuppressLint("VisibleForTests")
        @Override
        public void onAdminEvent(EnterpriseAdminClient.AdminEvent state) {
            // Every event other than EVENT_DEVICE_ADMIN_DISABLED, including any new event type, is
            // treated as the admin becoming active.
            if (state == EnterpriseAdminClient.AdminEvent.EVENT_DEVICE_ADMIN_DISABLED) {
                onAdminInactive();
            } else {
                onAdminActive();
            }
        }
    };

    /**
     * Takes the admin client, the device info and the package name directly instead of building
     * them from a Context, and otherwise starts up the same way as the injected constructor.
     */
    protected EnterpriseAdminMonitor(DeviceAdministrationManager adminManager1,
                                     EnterpriseServiceDelegate serviceHub, EnterpriseStatusTracker failureReporter,
                                     ActivityStopper activityStopper, EnterpriseAdminClient adminManager2,
                                     DeviceInfoClient mdmServiceInfo, String packageName,
                                     @FlagBinding Set disabledFeatures,
                                     PackageStateChecker stateChecker) {
        super(
                adminManager1,
                serviceHub,
                failureReporter,
                activityStopper,
                packageName,
                disabledFeatures,
                stateChecker);

        this.adminManager2 = adminManager2;
        this.mdmServiceInfo = mdmServiceInfo;

        onStartup();
    }
}
