/*
 * Builds EnrollmentPresenter2 instances from injected services. The constructor stores them in
 * package-private fields; createPresenter first starts the controller listening and then calls
 * newPresenter. Subclasses can override newPresenter to return a different presenter built from
 * the same fields.
 */
package enrollment2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.permission.PermissionResultHelper;
import app.permission.PermissionState;
import app.agent.EnrollmentManager;
import app.prefs.AfwPreferences;
import app.policy.AgentConfiguration;
import app.multiuser.MultiUserSupport;
import app.discovery2.PackageDiscoverer;
import toast.ToastManager;
import strings.StringRetriever;

public class EnrollmentPresenterFactory {
    /**
     * These fields are package-private so subclasses in this package, such as
     * KickoffEnrollmentFactory, can read them.
     */
    final EnrollmentModelCallback configurationManager;
    final DeviceAdministrationManager deviceAdministrationManager;
    final PackageDiscoverer discoveryManager;
    final EnrollmentManager agentManager;
    final AfwPreferences afwPreferences;
    final AgentConfiguration agentConfiguration;
    final MultiUserSupport multiUserService;
    final PermissionState permissionGrantManager;
    final PermissionResultHelper permissionResultHelper;
    final ScannerController scannerController;
    final ToastManager toastManager;
    final StringRetriever stringRetriever;

    /**
     * Argument order follows the EnrollmentPresenter2 constructor, not this method's parameter
     * order: the view goes first, then the model callback, then the form presenter and the
     * controller.
     */
    EnrollmentPresenter2 newPresenter(EnrollmentView enrollmentView, EnrollmentPresenter enrollmentPresenter, BaseEnrollmentController baseEnrollmentController) {
        return new EnrollmentPresenter2(enrollmentView, this.configurationManager, enrollmentPresenter, baseEnrollmentController, this.scannerController, this.permissionGrantManager, this.agentManager, this.afwPreferences, this.agentConfiguration, this.deviceAdministrationManager, this.multiUserService, this.discoveryManager, this.permissionResultHelper, this.toastManager, this.stringRetriever);
    }

    @Inject
    public EnrollmentPresenterFactory(EnrollmentModelCallback enrollmentModelCallback, ScannerController scannerController2, PermissionState permissionState, EnrollmentManager enrollmentManager, AfwPreferences afwPreferences2, AgentConfiguration agentConfiguration2, DeviceAdministrationManager deviceAdministrationManager2, MultiUserSupport multiUserSupport, PackageDiscoverer packageDiscoverer, PermissionResultHelper permissionResultHelper2, ToastManager toastManager2, StringRetriever stringRetriever2) {
        this.configurationManager = enrollmentModelCallback;
        this.scannerController = scannerController2;
        this.permissionGrantManager = permissionState;
        this.agentManager = enrollmentManager;
        this.afwPreferences = afwPreferences2;
        this.agentConfiguration = agentConfiguration2;
        this.deviceAdministrationManager = deviceAdministrationManager2;
        this.multiUserService = multiUserSupport;
        this.discoveryManager = packageDiscoverer;
        this.permissionResultHelper = permissionResultHelper2;
        this.toastManager = toastManager2;
        this.stringRetriever = stringRetriever2;
    }

    /**
     * The controller starts listening before the presenter exists, so it is already receiving
     * events when the presenter is returned. Parameter order here (view, controller, form) differs
     * from newPresenter's (view, form, controller).
     */
    public EnrollmentPresenter2 createPresenter(EnrollmentView enrollmentView, BaseEnrollmentController baseEnrollmentController, EnrollmentPresenter enrollmentPresenter) {
        baseEnrollmentController.startListening();
        return newPresenter(enrollmentView, enrollmentPresenter, baseEnrollmentController);
    }
}
