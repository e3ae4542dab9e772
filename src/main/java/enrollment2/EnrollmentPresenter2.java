/*
 * Presents the enrollment screen: it runs startup checks, drives the barcode scanner, walks the
 * user through permission requests and consent dialogs, and decides when to show the kickoff
 * screen. Display goes to the EnrollmentView, scanned text and form state to the
 * EnrollmentPresenter, and connection actions to the BaseEnrollmentController. The form controller
 * in formPresenter is null until createPresenter runs, so each use of it checks for null. onPause
 * registers that form controller and onStart unregisters it again, while onStart and onResume both
 * re-check permissions and the kickoff condition. pendingConsentCount ties the consent dialogs to
 * their accept and reject handlers.
 */
package enrollment2;

import app.permission.PermissionRequestCode;
import app.permission.PermissionResultHelper;
import app.permission.PermissionState;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.agent.EnrollmentManager;
import app.policy.AgentConfiguration;
import app.policy.ApiConfiguration;
import app.multiuser.MultiUserSupport;
import app.discovery2.PackageDiscoverer;
import app.util3.BooleanKt;
import toast.ToastManager;
import strings.StringKey;
import strings.StringRetriever;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.DeviceAdminException;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnrollmentPresenter2 extends EnrollmentScreenBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnrollmentPresenter2.class);
    public static final Companion COMPANION = new Companion();
    /**
     * Tap on which the back button toggles the popup menu and the counter restarts.
     */
    private static final int TAPS_TO_TOGGLE_MENU = 5;
    /**
     * First tap count that shows the countdown toast.
     */
    private static final int TAPS_TO_SHOW_TOAST = 2;
    private final AfwPreferences afwPreferences;
    private final AgentConfiguration agentConfiguration;
    private final EnrollmentManager agentManager;
    /**
     * Back taps since the last menu toggle; runs from 0 up to TAPS_TO_TOGGLE_MENU.
     */
    private int backTapCount;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final PackageDiscoverer discoveryManager;
    private final BaseEnrollmentController enrollmentHelper;
    private final EnrollmentPresenter enrollmentForm;
    /**
     * Null until createPresenter is called.
     */
    private EnrollmentFormController formPresenter;
    /**
     * Besides passing it to the base class, this presenter only asks it whether configuration is
     * completed.
     */
    private final EnrollmentModelCallback configurationManager2;
    private final PermissionState permissionGrantManager;
    /**
     * Consent dialogs shown but not yet answered; new dialogs are shown only while it is zero.
     */
    private int pendingConsentCount;
    private final PermissionResultHelper permissionResultHelper;
    private final MultiUserSupport multiUserService;
    private final ScannerController scannerController;
    private final EnrollmentView screen;
    private final StringRetriever stringRetriever;
    private final ToastManager toastManager;

    @Override
    public void onEndValidateUrl() {
        this.screen.dismissProgressDialog();
    }

    @Override
    public void onStartValidateUrl() {
        this.screen.showProgressDialog();
    }

    @Override
    public void onValidationError(String error) {
        this.enrollmentHelper.sendTimedMessage(error);
    }

    public EnrollmentPresenter2(EnrollmentView enrollmentView, EnrollmentModelCallback enrollmentModelCallback, EnrollmentPresenter enrollmentPresenter, BaseEnrollmentController baseEnrollmentController, ScannerController scannerController, PermissionState permissionState, EnrollmentManager enrollmentManager, AfwPreferences afwPreferences, AgentConfiguration agentConfiguration, DeviceAdministrationManager deviceAdministrationManager, MultiUserSupport multiUserSupport, PackageDiscoverer packageDiscoverer, PermissionResultHelper permissionResultHelper, ToastManager toastManager, StringRetriever stringRetriever) {
        super(enrollmentView, enrollmentModelCallback);
        this.screen = enrollmentView;
        this.configurationManager2 = enrollmentModelCallback;
        this.enrollmentForm = enrollmentPresenter;
        this.enrollmentHelper = baseEnrollmentController;
        this.scannerController = scannerController;
        this.permissionGrantManager = permissionState;
        this.agentManager = enrollmentManager;
        this.afwPreferences = afwPreferences;
        this.agentConfiguration = agentConfiguration;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.multiUserService = multiUserSupport;
        this.discoveryManager = packageDiscoverer;
        this.permissionResultHelper = permissionResultHelper;
        this.toastManager = toastManager;
        this.stringRetriever = stringRetriever;
    }

    private final void requestPermissions(int i, List<String> list) {
        this.screen.showPermissionDialog(i, list);
    }

    // Runs once the consented permissions have been handled
    private static final void resumeEnrollment(EnrollmentPresenter2 enrollmentPresenter2) {
        // Consent dialogs go first, then the form resumes and the scanner restarts.
        enrollmentPresenter2.showConsentDialogs();
        enrollmentPresenter2.enrollmentForm.onResume();
        enrollmentPresenter2.scannerController.resumeScanner();
    }

    /**
     * Called from onStart: applies the setup only if external-storage reading is granted, then
     * unregisters the form controller that onPause registered.
     */
    private final void refreshPermissionsAndPresenter() {
        if (this.permissionGrantManager.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            this.agentManager.applyMcSetup();
        }
        EnrollmentFormController enrollmentFormController = this.formPresenter;
        if (enrollmentFormController != null) {
            enrollmentFormController.unregister();
        }
    }

    private final void showConsentDialogs() {
        // The guard keeps a second batch of dialogs from stacking on unanswered ones. Each dialog
        // adds one and its accept or reject handler removes one, so with three pending permissions
        // the count goes 0, 1, 2, 3 and returns to 0 after three answers.
        if (this.pendingConsentCount == 0) {
            for (String permission : this.permissionResultHelper.getPendingConsentPermissions()) {
                LOGGER.debug("show disclosure alert for permission '{}'", permission);
                this.screen.showConsentDialog(permission, () -> handleConsentAccepted(permission, this), () -> handleConsentRejected(permission, this));
                this.pendingConsentCount++;
            }
        }
    }

    /**
     * Records the grant and frees one slot of pendingConsentCount, so showConsentDialogs can run
     * again once every dialog is answered.
     */
    private static final void handleConsentAccepted(String permission, EnrollmentPresenter2 enrollmentPresenter2) {
        LOGGER.info("user accepted consent for permission '{}'", permission);
        enrollmentPresenter2.permissionResultHelper.setGrantState(permission, true);
        enrollmentPresenter2.pendingConsentCount--;
    }

    /**
     * Same as acceptance, but records the permission as not granted.
     */
    private static final void handleConsentRejected(String permission, EnrollmentPresenter2 enrollmentPresenter2) {
        LOGGER.info("user rejected consent for permission '{}'", permission);
        enrollmentPresenter2.permissionResultHelper.setGrantState(permission, false);
        enrollmentPresenter2.pendingConsentCount--;
    }

    private final void checkAfwProvisioned() {
        // Warns only when the stored provision stage equals the outside-provision stage.
        if (ProvisionStage.OUTSIDE_PROVISION.getStage() == this.afwPreferences.getProvisionStage()) {
            this.screen.showAfwAlreadyProvisionedMessage();
        }
    }

    private final void checkIncompatibleMdm() {
        ApiConfiguration apiConfiguration = this.agentConfiguration.getConfiguration();
        // Only for a configuration reporting an incompatible management app: shows its resolved
        // detection text with two actions, the first finishing the screen and the second disabling
        // admin and uninstalling the agent.
        if (apiConfiguration.containsIncompatibleMdm()) {
            LOGGER.warn("Incompatible device, launching message box");
            EnrollmentView enrollmentView = this.screen;
            StringKey detectionInfo = apiConfiguration.getDetectionInfo();
            String message = this.stringRetriever.resolveString(detectionInfo);
            enrollmentView.showDialog(message, () -> finishScreen(this), () -> disableAdminAndUninstallAgent(this));
        }
    }

    private static final void finishScreen(EnrollmentPresenter2 enrollmentPresenter2) {
        enrollmentPresenter2.screen.finish();
    }

    private static final void disableAdminAndUninstallAgent(EnrollmentPresenter2 enrollmentPresenter2) {
        // Disabling is skipped when admin is not active; a failure to disable is logged and the
        // uninstall still goes ahead.
        if (enrollmentPresenter2.deviceAdministrationManager.isAdminActive()) {
            try {
                enrollmentPresenter2.deviceAdministrationManager.disableAdmin();
            } catch (DeviceAdminException e) {
                LOGGER.error("Error disabling admin mode", e);
            }
        }
        enrollmentPresenter2.screen.uninstallMobicontrolAgent();
    }

    private final void checkUnenrolledByAdmin() {
        // When the controller still reports an active enrollment, shows the unenrolled-by-admin
        // dialog and then clears the device settings.
        if (this.enrollmentHelper.isEnrollmentActive()) {
            this.screen.showUnenrolledByAdminDialog();
            this.enrollmentHelper.clearDeviceSettings();
        }
    }

    private final void checkNonPrimaryUser() {
        // Shows the non-primary-user dialog whenever multi-user support reports false.
        if (!this.multiUserService.isMultiUser()) {
            this.screen.showNonPrimaryUserDialog();
        }
    }

    // Asks the UI for permissions the user consented to but which are not granted yet
    private final void grantConsentedPermissions(EnrollmentCallback callback) {
        List<String> consentedPermissions = new ArrayList<>();
        for (String permission : this.permissionResultHelper.getConsentPermissions()) {
            // A permission qualifies when the system check says it is missing but the user's
            // consent record says granted; one already granted by the system is skipped even if
            // consented.
            if (!this.permissionGrantManager.isGranted(permission) && this.permissionResultHelper.isGranted(permission)) {
                consentedPermissions.add(permission);
            }
        }
        // With anything to grant, the callback travels to the screen with the request instead of
        // running here; otherwise it runs at once.
        if (!consentedPermissions.isEmpty()) {
            LOGGER.debug("consented permissions to be granted using UI: '{}'", consentedPermissions);
            this.screen.grantPermission(consentedPermissions, PermissionRequestCode.REQUEST_BEFORE_ENROLL, callback);
            return;
        }
        LOGGER.debug("invoking callback");
        callback.perform();
    }

    private final void onPermissionRequestResult(int i) {
        // Refreshes the grant state first so the steps below see the new result. Only a
        // single-permission request on a provisioned form navigates back; in every case setup is
        // then applied and the form controller unregistered.
        this.permissionGrantManager.refresh();
        if (i == PermissionRequestCode.REQUEST_SINGLE_PERMISSION.getRequestCode() && this.enrollmentForm.isProvisioned()) {
            EnrollmentFormController enrollmentFormController = this.formPresenter;
            if (enrollmentFormController != null) {
                enrollmentFormController.onNavigateBack();
            }
        }
        this.agentManager.applyMcSetup();
        EnrollmentFormController enrollmentFormController2 = this.formPresenter;
        if (enrollmentFormController2 != null) {
            enrollmentFormController2.unregister();
        }
    }

    /**
     * Runs the four checks in a fixed order, each of which may show its own dialog, then pauses
     * and resumes the scanner to restart it.
     */
    public final void checkStartupState() {
        checkAfwProvisioned();
        checkIncompatibleMdm();
        checkNonPrimaryUser();
        checkUnenrolledByAdmin();
        this.scannerController.pauseScanner();
        this.scannerController.resumeScanner();
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array only refreshes the grant state.
        if (!(grantResults.length == 0)) {
            List<String> deniedPermissions = this.permissionResultHelper.getDeniedPermissions(permissions, grantResults);
            // No denials means the whole request succeeded.
            if (deniedPermissions.isEmpty()) {
                onPermissionRequestResult(requestCode);
                return;
            }
            // Re-requests the whole denied list, not just the one found, and only when at least
            // one denied permission needs no consent; the break keeps it to one request, and if
            // every denied permission needs consent nothing is asked.
            for (String deniedPermission : deniedPermissions) {
                if (!this.permissionResultHelper.requiresConsent(deniedPermission)) {
                    requestPermissions(requestCode, deniedPermissions);
                    break;
                }
            }
        } else {
            this.permissionGrantManager.refresh();
        }
    }

    public final void startScanning() {
        // Installs a listener that forwards each scanned string to the form; it does not itself
        // start the scanner.
        this.scannerController.setScanListener(text -> handleScannedText(this, text));
    }

    private static final void handleScannedText(EnrollmentPresenter2 enrollmentPresenter2, String text) {
        enrollmentPresenter2.enrollmentForm.processScannerInput(text);
    }

    public final void stopScanning() {
        this.scannerController.stopScanner();
    }

    public final void stopScannerWhenReady() {
        EnrollmentFormController enrollmentFormController = this.formPresenter;
        // Stops the scanner only when BooleanKt.isFalse accepts the form's canceled state; with no
        // form controller the value passed is null.
        if (BooleanKt.isFalse(enrollmentFormController != null ? Boolean.valueOf(enrollmentFormController.isCanceled()) : null)) {
            this.scannerController.stopScanner();
        }
    }

    /**
     * Until this runs, onPause, the permission handlers and the stop-scanner methods find no form
     * controller and skip it.
     */
    public final void createPresenter() {
        this.formPresenter = this.enrollmentForm.getModel();
    }

    @Override
    public void onStart() {
        // Order: kickoff check, unregister the form controller, restart the scanner with a
        // listener forwarding scanned text, refresh grant state, then ask for missing permissions.
        showKickoffIfNeeded();
        refreshPermissionsAndPresenter();
        this.scannerController.pauseScanner();
        this.scannerController.resumeScanner();
        this.scannerController.setScanListener(text -> forwardScannedText(this, text));
        this.permissionGrantManager.refresh();
        checkPermissions();
    }

    private static final void forwardScannedText(EnrollmentPresenter2 enrollmentPresenter2, String text) {
        enrollmentPresenter2.enrollmentForm.processScannerInput(text);
    }

    // Repeated taps count down in a toast and toggle the popup menu on the fifth one
    @Override
    public void onBackPressed() {
        // Traced: tap 1 shows nothing; taps 2, 3 and 4 show 3, 2 and 1; tap 5 resets the count to
        // 0 and toggles the menu.
        int tapCount = this.backTapCount + 1;
        this.backTapCount = tapCount;
        if (tapCount < TAPS_TO_SHOW_TOAST || tapCount >= TAPS_TO_TOGGLE_MENU) {
            // Tap 1 also reaches this branch and returns without a toast.
            if (this.backTapCount == TAPS_TO_TOGGLE_MENU) {
                this.backTapCount = 0;
                this.screen.togglePopupMenu();
                return;
            }
            return;
        }
        this.toastManager.showToast(String.valueOf(TAPS_TO_TOGGLE_MENU - tapCount));
    }

    @Override
    public void finish() {
        this.screen.finish();
    }

    public void checkPermissions() {
        LOGGER.debug("checking permissions ");
        List<String> missingPermissions = this.permissionGrantManager.getMissingPermissions();
        if (!missingPermissions.isEmpty()) {
            // Unlike grantConsentedPermissions, it passes no callback to the screen.
            this.screen.grantPermission(missingPermissions, PermissionRequestCode.REQUEST_BEFORE_ENROLL, null);
        }
    }

    @Override
    public void onPause() {
        LOGGER.debug("pause enrollment dialog.");
        // Registers the form controller while the screen is paused; onStart unregisters it.
        EnrollmentFormController enrollmentFormController = this.formPresenter;
        if (enrollmentFormController != null) {
            enrollmentFormController.register();
        }
    }

    @Override
    public void onResume() {
        // Checks kickoff and missing permissions first; the consent dialogs, form resume and
        // scanner restart run through the callback, either at once or via the screen's grant
        // request.
        showKickoffIfNeeded();
        checkPermissions();
        grantConsentedPermissions(() -> resumeEnrollment(this));
    }

    public final void onMenuToggle() {
        this.screen.togglePopupMenu();
    }

    public final void onResetRequested() {
        // Disconnects through the controller, then dismisses the form's dialog.
        this.enrollmentHelper.disconnectSilently();
        this.enrollmentForm.dismissDialog();
    }

    public final void stopScannerIfNotCanceled() {
        EnrollmentFormController enrollmentFormController = this.formPresenter;
        // Same test and effect as stopScannerWhenReady.
        if (BooleanKt.isFalse(enrollmentFormController != null ? Boolean.valueOf(enrollmentFormController.isCanceled()) : null)) {
            this.scannerController.stopScanner();
        }
    }

    public final void onMenuButtonClicked() {
        this.screen.togglePopupMenu();
    }

    private final void showKickoffIfNeeded() {
        // Only when configuration is not completed and the form model is not set to enroll at
        // start; it reads the model through enrollmentForm directly rather than the cached
        // formPresenter.
        if (!this.configurationManager2.isCompleted()) {
            boolean isEnrollingAtStart = this.enrollmentForm.getModel().isEnrollingAtStart();
            LOGGER.debug("isTallaZo={}", Boolean.valueOf(isEnrollingAtStart));
            if (!isEnrollingAtStart) {
                this.screen.startKickoffScreen();
            }
        }
    }

    /**
     * Holds no members besides its private constructor.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
