/*
 * Continues provisioning after the setup wizard completes, and manages the setup notification
 * around enrollment. On the setup wizard complete message it loads the stored admin extras and
 * stores any enrollment id for auto enrollment. It then shows the setup notification, sets the
 * corporate profile flag and hands the extras to the provisioning complete handler. Enrollment
 * success cancels the notification and clears the flag. At post-startup the notification is shown
 * again while the flag is still set.
 */
package app.kickoff;

import android.os.PersistableBundle;

import afw.provisioning.ProvisioningCompleteHandler2;

import app.logging.ProvisioningLogMarker;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.notification.SetupNotificationPresenter;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class SetupWizardCompleteHandler {
    private final ProvisioningCompleteHandler2 handler;
    private final PreferenceStore enrollmentInput;
    private final AdminBundleStorage adminExtrasStorage;
    private final CorpProfileNotificationFlag corpProfileFlag;
    private final SetupNotificationPresenter enrollmentManager;

    private static final Logger log = LoggerFactory.getLogger(SetupWizardCompleteHandler.class);

    @Inject
    public SetupWizardCompleteHandler(AdminBundleStorage adminExtrasStorage,
                                      CorpProfileNotificationFlag corpProfileFlag,
                                      ValueLookup storage,
                                      ProvisioningCompleteHandler2 handler,
                                      SetupNotificationPresenter enrollmentManager) {
        this.handler = handler;
        this.adminExtrasStorage = adminExtrasStorage;
        this.enrollmentInput = storage.resolveDefault("enrollment_input");
        this.corpProfileFlag = corpProfileFlag;
        this.enrollmentManager = enrollmentManager;
    }

    private void applyAdminExtras() {

        // With nothing stored, an empty bundle is used, so the handler is still called. The stored
        // extras are not cleared here, so LeftoverAdminExtrasHandler handles them again at
        // post-startup while they remain.
        PersistableBundle adminExtras = adminExtrasStorage.load().or(new PersistableBundle());
        // Writes the same two keys as saveEnrollmentInput in AfwProvisioningFlow, but leaves the
        // username and password untouched.
        if (adminExtras.containsKey("enrollmentId")) {
            String enrollmentId = adminExtras.getString("enrollmentId");
            enrollmentInput.commit(new PreferenceEditor(true)
                    .putString("enrollment_id_input", enrollmentId)
                    .putBoolean("is_auto_enroll", true));

            log.debug(ProvisioningLogMarker.MARKER, "admin bundle saved and is auto enroll true");
        }

        enrollmentManager.showSetupNotification();
        // The flag is persisted so onPostStartup shows the notification again at later startups
        // until onEnrollmentOk clears it.
        corpProfileFlag.setCorpProfileNotificationRequired(Boolean.TRUE);

        handler.onProvisioningComplete(adminExtras);
    }

    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK"))
    public void onEnrollmentOk() {
        enrollmentManager.cancelSetupNotification();
        corpProfileFlag.setCorpProfileNotificationRequired(Boolean.FALSE);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.AFW_SETUP_WIZARD_COMPLETE"))
    void onSetupWizardComplete() {
        log.debug(ProvisioningLogMarker.MARKER, "setup wizard complete, continue provisioning");
        applyAdminExtras();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    void onPostStartup() {
        // The getter defaults to false, so an unset flag shows nothing.
        if (corpProfileFlag.getCorpProfileNotificationRequired())
            enrollmentManager.showSetupNotification();
    }
}
