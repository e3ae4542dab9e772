/*
 * Carries out the enterprise service operations requested through EnterpriseServiceDelegate, based
 * on the device model in AgentConfiguration. It checks readiness, checks whether the service
 * package is installed, and uninstalls it after restoring pending permissions. It can also restart
 * by stopping the service and ending the agent process. Restart paths send a DISCONNECT message on
 * the MessageBus and then call System.exit, so nothing runs after them. The delayed path runs on
 * the injected Handler. Failures mostly end up in logs, except a failed uninstall, which is
 * reported to EnterpriseStatusTracker as UNINSTALL_FAIL.
 */
package app.admin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import app.stream.FluentStream;
import app.control.MessageType;
import app.enterprise.PermissionRestorer;
import app.function.Function1;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.permission.PermissionState;
import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.util2.Preconditions2;

import device.info.DeviceInfoClient;

import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StopActivityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseServiceManager implements EnterpriseServiceDelegate {

    private static final Logger log = LoggerFactory.getLogger(EnterpriseServiceManager.class);

    /**
     * Milliseconds the delayed restart waits on the Handler before it force-stops the service and
     * exits.
     */
    private static final int RESTART_DELAY_MS = 4000;

    private final Handler handler;
    private final MessageBus messageBus;
    private final PermissionState permissionStore;
    private final AgentConfiguration licenseProvider;
    private final EnrollmentManager deviceState;
    private final ApplicationInstallationService appInstallationService;
    private final Context context;
    private final StopActivityManager activityManager;
    private final EnterpriseStatusTracker failureReporter;

    @Inject
    public EnterpriseServiceManager(Context context, Handler handler,
                                    MessageBus messageBus, EnrollmentManager deviceState,
                                    AgentConfiguration licenseProvider,
                                    ApplicationInstallationService appInstallationService,
                                    EnterpriseStatusTracker failureReporter,
                                    PermissionState permissionStore,
                                    StopActivityManager activityManager) {

        this.context = context;
        this.handler = handler;
        this.messageBus = messageBus;
        this.deviceState = deviceState;
        this.licenseProvider = licenseProvider;
        this.appInstallationService = appInstallationService;
        this.failureReporter = failureReporter;
        this.permissionStore = permissionStore;
        this.activityManager = activityManager;
    }

    /**
     * True when the device model info is restricted by at least one of the given models; used by
     * requestRestart's second branch.
     */
    private boolean isAnyRestricted(Set<DeviceModel2> models) {
        return FluentStream.from(models)
                .anyMatch(new Function1<Boolean, DeviceModel2>() {
                    @Override
                    public Boolean invoke(DeviceModel2 model) {
                        return licenseProvider.getDeviceModelInfo().isRestrictedBy(model);
                    }
                });
    }

    /*
     * Uninstall the enterprise service application
     */
    private void uninstallService() throws ApplicationServiceException {
        // Checks installation first, so uninstalling a package that is absent is a no-op.
        // ApplicationServiceException reaches the caller, and performUninstall turns it into a
        // status update.
        String servicePkgName = DeviceInfoClient.getServicePackageName(context);

        if (appInstallationService.isApplicationInstalled(servicePkgName)) {
            log.warn("Removing enterprise service application ..");
            appInstallationService.uninstallApplication(servicePkgName);
        }
    }

    /*
     * Restore the state of the stored permissions for this package.
     */
    private void restorePermissions() {
        try {
            PermissionRestorer restorer = new PermissionRestorer(context);

            // Restores each pending permission on this agent's own package, not on the service
            // package. Any exception ends the loop, so permissions after the failing one are left
            // unrestored, and the failure is logged only at debug level.
            for (String permission : permissionStore.getPendingPermissions()) {
                restorer.restorePermission(context.getPackageName(), permission);
            }
        } catch (Exception e) {
            log.debug("Failed to restore permissions state", e);
        }
    }

    private void haltProcess() {
        // Sends the disconnect before exiting, because System.exit(0) ends the process and no
        // later code would run.
        messageBus.sendMessage(MessageType.DISCONNECT.asMessage());

        log.warn("+++ Halting process for a restart!!");
        System.exit(0);
    }

    private void forceStopService() {
        // Force-stops only when the service package is installed. A failure is logged and the
        // restart still goes ahead.
        if (isEnterpriseServiceInstalled()) {
            log.warn("Killing enterprise MDM service ..");
            String servicePkgName = DeviceInfoClient.getServicePackageName(context);

            try {
                activityManager.forceStopPackage(servicePkgName);
            } catch (Exception e) {
                log.error("Exception", e);
            }
        }
    }

    @Override
    public boolean isMdm10Supported() {
        return licenseProvider.getDeviceModelInfo().isValid() &&
                licenseProvider.getDeviceModelInfo().isAnyOf(DeviceModel2.SOTI_MDM10);
    }

    @Override
    public void requestRestart(Set<DeviceModel2> models) {
        // When the device model is in the given set, or the model is Enterprise 4.0 or 4.1, the
        // service is stopped and the process halted 4000 ms later on the Handler. Otherwise, if a
        // given model restricts the device or MDM 1.0 is supported, the process halts at once
        // without stopping the service. If neither condition holds, nothing happens.
        if (licenseProvider.getDeviceModelInfo().isContainedIn(models) || isMdm40or41Supported()) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            forceStopService();
                            haltProcess();
                        }
                    },
                    RESTART_DELAY_MS);
        } else if (isAnyRestricted(models) || isMdm10Supported()) {
            haltProcess();
        }
    }

    @Override
    public boolean isServiceReady() {
        // Ready requires both a configured device and a device id; either one alone is not enough.
        return deviceState.isConfigured() && deviceState.hasDeviceId();
    }

    @Override
    public boolean isEnterpriseServiceInstalled() {
        // An ApplicationServiceException counts as not installed, so callers receive false instead
        // of an error.
        try {
            String servicePkgName = DeviceInfoClient.getServicePackageName(context);
            return appInstallationService.isApplicationInstalled(servicePkgName);
        } catch (ApplicationServiceException e) {
            log.debug("Exception", e);
            return false;
        }
    }

    @Override
    public String getPackageNameFromMessage(Message2 message) {
        // Reads the "package_name" entry from the message data.
        return message.getData().getString("package_name");
    }

    @Override
    public void performUninstall() {
        log.debug("begin");

        // Only in debuggable builds, Preconditions2.checkArgument is asked to confirm the service
        // is installed before uninstalling.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Preconditions2.checkArgument(isEnterpriseServiceInstalled(),
                    "Enterprise service MDM must be installed!");
        }

        if (isEnterpriseServiceInstalled()) {
            // Permissions are restored before the uninstall, while the service package is still
            // present.
            restorePermissions();

            try {
                uninstallService();
            } catch (ApplicationServiceException e) {
                log.error("Failed to uninstall service", e);
                failureReporter.updateStatus(EnterpriseServiceStatus.UNINSTALL_FAIL);
            }
        }

        log.debug("end");
    }

    @Override
    public boolean isMdm40or41Supported() {
        // Needs valid device model info that is Enterprise 4.0 or 4.1; requestRestart uses this to
        // pick the delayed stop-and-halt path.
        return licenseProvider.getDeviceModelInfo().isValid() &&
                licenseProvider.getDeviceModelInfo()
                        .isAnyOf(DeviceModel2.ENTERPRISE_40, DeviceModel2.ENTERPRISE_41);
    }
}
