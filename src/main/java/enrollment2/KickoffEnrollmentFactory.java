/*
 * Factory variant whose presenters are ProvisioningEnrollmentController instances. It passes all
 * its services, plus a UiRunner, to the parent factory. It overrides newPresenter, so the
 * inherited creation path builds this presenter type from the stored fields.
 */
package enrollment2;

import app.prefs.AfwPreferences;
import app.policy.AgentConfiguration;
import app.multiuser.MultiUserSupport;
import app.discovery2.PackageDiscoverer;
import app.permission.PermissionResultHelper;
import app.permission.PermissionState;
import app.agent.EnrollmentManager;
import app.util2.UiRunner;
import toast.ToastManager;
import strings.StringRetriever;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentControllerFactory;

public class KickoffEnrollmentFactory extends EnrollmentControllerFactory {
    @Inject
    public KickoffEnrollmentFactory(EnrollmentModelCallback configurationManager, ScannerController scannerController, PermissionState permissionGrantManager, EnrollmentManager agentManager, AfwPreferences afwPreferences, AgentConfiguration agentConfiguration, DeviceAdministrationManager deviceAdministrationManager, MultiUserSupport multiUserService, PackageDiscoverer discoveryManager, PermissionResultHelper permissionResultHelper, ToastManager toastManager, StringRetriever stringRetriever, UiRunner settingsHelper) {
        super(configurationManager, scannerController, permissionGrantManager, agentManager, afwPreferences, agentConfiguration, deviceAdministrationManager, multiUserService, discoveryManager, permissionResultHelper, toastManager, stringRetriever, settingsHelper);
    }

    @Override
    public EnrollmentPresenter2 newPresenter(EnrollmentView enrollmentView, EnrollmentPresenter enrollmentPresenter, BaseEnrollmentController baseEnrollmentController) {
        // The return type requires ProvisioningEnrollmentController to be an EnrollmentPresenter2.
        // Argument order must follow that constructor.
        // The fields are EnrollmentPresenterFactory's package-private ones: read through that type.
        EnrollmentPresenterFactory base = this;
        return new ProvisioningEnrollmentController(enrollmentView, base.configurationManager, enrollmentPresenter, baseEnrollmentController, base.scannerController, base.permissionGrantManager, base.agentManager, base.afwPreferences, base.agentConfiguration, base.deviceAdministrationManager, base.multiUserService, base.discoveryManager, base.permissionResultHelper, base.toastManager, base.stringRetriever);
    }
}
