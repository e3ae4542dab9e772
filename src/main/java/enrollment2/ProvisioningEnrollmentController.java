/*
 * Enrollment presenter for provisioning that differs from EnrollmentPresenter2 only in its
 * permission step. The constructor passes every collaborator unchanged to the parent, so all other
 * behavior is inherited. checkPermissions is overridden to write a log entry under the
 * provisioning marker, so no prompt for multiple permissions is raised while provisioning.
 */
package enrollment2;

import app.agent.EnrollmentManager;
import app.logging.ProvisioningLogMarker;
import app.multiuser.MultiUserSupport;
import app.permission.PermissionResultHelper;
import app.permission.PermissionState;
import app.policy.AgentConfiguration;
import app.discovery2.PackageDiscoverer;
import app.prefs.AfwPreferences;
import strings.StringRetriever;
import toast.ToastManager;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProvisioningEnrollmentController extends EnrollmentPresenter2 {

    private static final Logger log = LoggerFactory.getLogger(ProvisioningEnrollmentController.class);

    public ProvisioningEnrollmentController(EnrollmentView view, EnrollmentModelCallback enrollmentModelCallback,
                                            EnrollmentPresenter presenter, BaseEnrollmentController baseEnrollmentController,
                                            ScannerController scannerController, PermissionState permissionState,
                                            EnrollmentManager enrollmentManager, AfwPreferences afwPreferences,
                                            AgentConfiguration agentConfiguration, DeviceAdministrationManager deviceAdministrationManager,
                                            MultiUserSupport multiUserSupport, PackageDiscoverer packageDiscoverer,
                                            PermissionResultHelper permissionResultHelper,
                                            ToastManager toastManager, StringRetriever stringRetriever) {
        super(view, enrollmentModelCallback, presenter, baseEnrollmentController, scannerController, permissionState,
                enrollmentManager, afwPreferences, agentConfiguration, deviceAdministrationManager,
                multiUserSupport, packageDiscoverer, permissionResultHelper, toastManager, stringRetriever);
    }

    /**
     * The inherited implementation is not called; nothing is requested here, and the method only
     * logs.
     */
    @Override
    public void checkPermissions() {
        log.debug(ProvisioningLogMarker.MARKER, "Skipping prompt for multiple permissions since just provisioning.");
    }


}
