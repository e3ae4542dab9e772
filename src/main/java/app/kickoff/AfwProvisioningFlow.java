/*
 * A startup controller for the provisioning flow that is entered with admin extras in the
 * launching intent. It shows a splash screen and waits on it in startSuspending. When injection is
 * ready, onInjectorReady stores any enrollment id and credentials from the extras, then takes one
 * of two paths. One path runs the setup step, starts the finalize activity, finishes this activity
 * and posts a policy compliance message. The other saves the extras, registers an observer on the
 * device provisioned setting and returns RESULT_OK with the original intent.
 */
package app.kickoff;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.PersistableBundle;

import com.google.inject.Inject;

import app.logging.ProvisioningLogMarker;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.splash.BaseStartupController;
import app.splash.SplashScreen;
import app.splash.SplashScreenFactory;
import app.uri.Scheduler;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;
import enrollment.EnrollmentCredentials;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import net.quaritor.mobicontrol.common.kickoff.services.AfwFinalizeProvisioningEnrollmentActivity;
import net.quaritor.mobicontrol.startup.ProvisioningHelper;
import provisioning2.SetupStep;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfwProvisioningFlow extends BaseStartupController {

  public static final AfwFlowCompanion Companion = new AfwFlowCompanion();

  private static final Logger log3 = LoggerFactory.getLogger(AfwProvisioningFlow.class);
  private final Activity activity;
  private final Intent intent;
  /**
   * The injected fields are used only from onInjectorReady onward; the constructor touches none of
   * them.
   */
  @Inject
  private SetupStep provisioningSetupHelper;
  @Inject
  private AgentConfiguration agentConfiguration;
  @Inject
  private AdminBundleStorage adminExtrasStorage;
  @Inject
  private ProvisionedObserverRegistrar setupWizardCompleteSender;
  @Inject
  private MessageBus messageBus;

  private final PreferenceStore enrollmentInput;
  private final EnrollmentCredentials enrollmentCredentials;

  public AfwProvisioningFlow(Activity activity, Intent intent, Scheduler iHandler, ValueLookup deviceStorageProvider, CoroutineDispatcher dispatcherIo) {
    super(iHandler, dispatcherIo);
    this.activity = activity;
    this.intent = intent;

    // This resolves the same enrollment_input store that SetupWizardCompleteHandler later writes
    // the same keys to.
    this.enrollmentInput = deviceStorageProvider.resolveDefault("enrollment_input");
    this.enrollmentCredentials = new EnrollmentCredentials(deviceStorageProvider);
  }

  public AfwProvisioningFlow(Activity activity, Intent intent, Scheduler scheduler, ValueLookup valueLookup) {
    // Defaults the dispatcher to the IO dispatcher.
    this(activity, intent, scheduler, valueLookup, Dispatchers.getIO());
  }

  /**
   * The setup step is configured before the finalize activity starts. The compliance message is
   * posted last, after startFinalizeActivity has already finished this activity.
   */
  private void runProvisioningSetup() {
    provisioningSetupHelper.configure();
    startFinalizeActivity();
    postPolicyComplianceMessage();
  }

  /**
   * The extras are saved before the observer is registered, so they are already in storage when
   * the provisioned setting changes and SetupWizardCompleteHandler loads them.
   * LeftoverAdminExtrasHandler also handles them at post-startup while they remain stored.
   */
  private void completeSetup(PersistableBundle adminExtras) {
    adminExtrasStorage.save(adminExtras);
    setupWizardCompleteSender.registerObserver();
    setActivitySetupResult(activity, intent);
  }


  private void setActivitySetupResult(Activity activity, Intent intent) {
    log3.debug(ProvisioningLogMarker.MARKER, "finish activity with Intent");
    // Both URI grant flags are cleared before the intent is handed back, so the returned result
    // carries no read or write URI grant.
    intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }

  public static final class AfwFlowCompanion {
    private AfwFlowCompanion() {
    }
  }

  private void saveEnrollmentInput(PersistableBundle adminExtras) {
    // Only extras carrying an enrollmentId are acted on; otherwise nothing is written. A missing
    // username or password is stored as an empty string, never null. Example: {enrollmentId: e1}
    // stores id e1 with auto enroll true and empty credentials.
    if (adminExtras.containsKey("enrollmentId")) {
      String enrollmentId = adminExtras.getString("enrollmentId");
      enrollmentInput.commit(new PreferenceEditor(true)
              .putString("enrollment_id_input", enrollmentId)
              .putBoolean("is_auto_enroll", true));
      String userName = adminExtras.getString("username");
      if (userName == null) {
        userName = "";
      }
      log3.debug("Enrolling with userName : {} ", userName);
      enrollmentCredentials.setUsername(userName);
      String password = adminExtras.getString("password");
      if (password == null) {
        password = "";
      }
      enrollmentCredentials.setPassword(password);

      log3.debug(ProvisioningLogMarker.MARKER, "admin bundle saved and is auto enroll true");
    }
  }

  private void postPolicyComplianceMessage() {
    messageBus.post(Message2.create("net.quaritor.mobicontrol.AFW_ADMIN_POLICY_COMPLIANCE"));
  }


  private void startFinalizeActivity() {
    log3.debug(ProvisioningLogMarker.MARKER, "staring finalize provisioning enrollment activity");
    // The intent is explicit and bound to this app's package. FORWARD_RESULT passes this
    // activity's pending result target on to the finalize activity, and CLEAR_TOP reuses an
    // existing instance in the task.
    Intent finalizeIntent = new Intent(activity, AfwFinalizeProvisioningEnrollmentActivity.class);
    finalizeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    finalizeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    finalizeIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    finalizeIntent.setPackage(activity.getPackageName());


    activity.startActivity(finalizeIntent);
    // Finishing right after the start leaves the finalize activity as the one that returns the
    // forwarded result.
    activity.finish();
    log3.debug(ProvisioningLogMarker.MARKER, "finish splash activity");
  }


  @Override
  protected Object startSuspending(Continuation<? super Unit> continuation) {
    // The splash screen is stored as the cancellable before awaiting. Awaiting returns the
    // suspension marker while the splash has not completed, which the coroutine machinery needs in
    // order to suspend this call; otherwise the method returns Unit.
    this.setCancellable(SplashScreenFactory.create(activity));
    SplashScreen cancellable = this.getCancellable();
    if (cancellable != null) {
      Object object = cancellable.awaitCompletion(continuation);
      return object == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? object : Unit.INSTANCE;
    }
    return Unit.INSTANCE;
  }

  @Override
  protected void onInjectorReady() {
    log3.debug(ProvisioningLogMarker.MARKER, "read settings and start");
    PersistableBundle adminExtras = ProvisioningHelper.getAdminExtras(intent);
    saveEnrollmentInput(adminExtras);
    final boolean isSkipSetupWizard = ProvisioningHelper.isSkipSoftware(adminExtras);
    // A missing PROVISIONING_MODE entry reads as 0, which differs from the fully managed constant
    // and so takes the run-setup branch unless the skip flag is set.
    final int provisioningMode = adminExtras.getInt("android.app.extra.PROVISIONING_MODE", 0);
    boolean isAfwManagedDevice = agentConfiguration.getConfiguration().getCompatibleMdms().contains(DeviceModel2.AFW_MANAGED_DEVICE);
    log3.debug(ProvisioningLogMarker.MARKER, "provisioningMode: {} isAfwManagedDevice: {} isSkipSetupWizard: {}",
            new Object[]{provisioningMode, isAfwManagedDevice, isSkipSetupWizard});
    // Example: skip flag unset, mode fully managed, configuration without AFW_MANAGED_DEVICE gives
    // completeSetup. The same case with a managed profile mode gives runProvisioningSetup. When
    // the skip flag is set, completeSetup runs regardless of mode.
    if (!isSkipSetupWizard) {

      // The fully managed mode on a device not configured as AFW managed completes setup instead
      if (provisioningMode != DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE || isAfwManagedDevice) {
        log3.debug(ProvisioningLogMarker.MARKER, "continue provisioning during setup wizard");
        runProvisioningSetup();
        return;
      }
    }
    log3.debug(ProvisioningLogMarker.MARKER, "complete setup and close wizard");
    completeSetup(adminExtras);
  }
}
