/*
 * Shows the user-facing results of Azure sign-in and device registration as dialogs over a given
 * activity, toasts and persistent notifications. The registrars call its package-private methods.
 * Every dialog method goes through showDialog, which either leaves the activity open or finishes
 * it once the dialog is dismissed. Messages come from app resources, some filled with the
 * preferred deployment server's host from getServerHost. completeSuccessfulRegistration also posts
 * a bus message to SEND_DEVICE_INFO when a connection exists.
 */
package app.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.notification.NotificationData;
import app.notification.NotificationPresenter;
import app.notification.NotificationWithIntentBuilder;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import communication.ConnectionController;

import java.util.Locale;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;
import toast.ToastManager;
import androidx.core.content.ContextCompat;

/**
 * Handles sending messages related to Azure registration process
 **/
public class AzureAuthMessenger {

    /**
     * notifyLoginError and notifyHeartbeatError both post under this same id.
     */
    static final int NOTIFICATION_ID = 553876;

    private final Context context;
    /**
     * Target activity of the login-error notification's intent.
     */
    private final Class<? extends Activity> mainActivityClass;
    /**
     * The activity that launchMainActivity starts.
     */
    private final Class<? extends Activity> splashActivityClass;
    /**
     * Used only by completeSuccessfulRegistration to choose between reporting now and showing the
     * failed-report dialog.
     */
    private final ConnectionController connectivityChecker;
    private final DeployServerManager deviceInfoProvider;
    private final MessageBus broadcastSender;
    private final NotificationPresenter notifier;
    private final ToastManager toaster;

    @Inject
    public AzureAuthMessenger(Context context,
                              @Named("named-main-activity") Class<? extends Activity> mainActivityClass,
                              @Named("named-splash-activity") Class<? extends Activity> splashActivityClass,
                              ConnectionController connectionController,
                              DeployServerManager deviceInfoProvider,
                              MessageBus broadcastSender,
                              NotificationPresenter notifier,
                              ToastManager toaster) {
        this.context = context;
        this.mainActivityClass = mainActivityClass;
        this.splashActivityClass = splashActivityClass;
        this.connectivityChecker = connectionController;
        this.deviceInfoProvider = deviceInfoProvider;
        this.broadcastSender = broadcastSender;
        this.notifier = notifier;
        this.toaster = toaster;
    }

    /**
     * Shows the dialog and leaves the activity running after it is closed.
     */
    private void showMessage(Activity activity, String message) {
        showDialog(activity, message, () -> {});
    }

    /**
     * Finishes the activity once the user presses OK or cancels the dialog.
     */
    private void showMessageAndFinish(Activity activity, String message) {
        showDialog(activity, message, activity::finish);
    }

    /**
     * The runnable is attached to both the OK button and cancellation (back press or outside
     * touch), so the follow-up runs however the dialog goes away. Building happens on the calling
     * thread and only create and show are posted to the UI thread, so callers need not be on the
     * UI thread.
     */
    private void showDialog(Activity activity, String message, Runnable runnable) {
        AlertDialog.Builder builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(activity)
                .setMessage(message)
                .setPositiveButton(
                        ContextCompat.getColor(context, R.color.primary_blue_gradient_8),
                        context.getResources().getString(R.string.messagebox_ok),
                        (dialog, which) -> {
                            dialog.dismiss();
                            runnable.run();
                        })
                .setOnCancelListener(dialog -> runnable.run());

        activity.runOnUiThread(() -> builder.create().show());
    }

    /**
     * Posts a persistent, vibrating notification that opens the main activity; the short text is
     * cleared and bigText carries the message.
     */
    private void notifyLoginError(String bigText) {
        Intent targetIntent = new Intent(context, mainActivityClass);
        NotificationData data = new NotificationWithIntentBuilder(targetIntent)
                .setTitle(context.getString(AzureNotificationStrings.TITLE))
                .setBigText(bigText)
                .clearText()
                .setId(NOTIFICATION_ID)
                .setPersistent()
                .setVibrate()
                .build();

        // The third argument to show is the title and the text joined by " - ", with the text
        // lowercased in the default locale.
        String unexpectedDataFormat = data.getTitle() + " - " + data.getText().toLowerCase(Locale.getDefault());
        notifier.show(AzureDrawableIds.NOTIFICATION_ICON, data, unexpectedDataFormat);
    }

    /**
     * Returns the preferred deployment server's address without its port, cut at the last ':',
     * e.g. "host:5494" becomes "host". When no server is preferred, the literal "<FQDN>" is
     * returned so the messages still format.
     */
    private String getServerHost() {
        String addressString = "<FQDN>";
        DeploymentServer deployServer = deviceInfoProvider.getAllServers().firstPreferred();

        if (deployServer != null) {
            addressString = deployServer.toAddressString();
            addressString = addressString.substring(0, addressString.lastIndexOf(':'));
        }
        return addressString;
    }

    private void showSuccessButFailedReport(Activity activity) {
        showMessageAndFinish(activity, context.getString(R.string.azure_success_but_failed_report_message));
    }

    /**
     * Uses an explicit intent restricted to this app's own package.
     */
    void launchMainActivity(Activity activity) {
        final Intent mainIntent = new Intent(activity, splashActivityClass);
        mainIntent.setPackage(activity.getPackageName());
        activity.startActivity(mainIntent);
    }

    void showSharedDeviceAlreadySignedIn(Activity activity) {
        showMessageAndFinish(activity, context.getString(R.string.azure_already_signed_in_shared_device_error));
    }

    void showAlreadySignedIn(Activity activity) {
        showMessageAndFinish(activity, context.getString(R.string.azure_already_signed_in_error, getServerHost()));
    }

    void showAuthenticatorNotInstalled(Activity activity) {
        showMessageAndFinish(activity, context.getString(R.string.azure_authenticator_not_installed_error));
    }

    void showGenericError(Activity activity) {
        showMessageAndFinish(activity, context.getString(R.string.azure_generic_error, getServerHost()));
    }

    void notifyHeartbeatError() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format("https://%s/M365-registration", getServerHost())));
        NotificationData data =
                new NotificationWithIntentBuilder(intent)
                        .setTitle(context.getString(R.string.azure_heartbeat_error_title))
                        .setBigText(context.getString(R.string.azure_heartbeat_error, getServerHost()))
                        .clearText()
                        .setId(NOTIFICATION_ID)
                        .setPersistent()
                        .setVibrate()
                        .build();

        // Lowercases with the default locale implicitly and uses R.drawable.ic_notification rather
        // than AzureDrawableIds.
        String unexpectedDataFormat = data.getTitle() + " - " + data.getText().toLowerCase();
        notifier.show(R.drawable.ic_notification, data, unexpectedDataFormat);
    }

    void showSharedModeNotSupportedMessage(Activity activity) {
        showMessageAndFinish(activity, context.getString(R.string.azure_shared_mode_not_supported));
    }

    void showSharedModeNotSupportedOnServer(Activity activity) {
        showMessageAndFinish(activity, context.getString(R.string.azure_shared_mode_not_supported_on_server));
    }

    void notifyGenericLoginError() {
        notifyLoginError(context.getString(R.string.azure_sso_generic_login_error));
    }

    void showNotRegisteredSharedDevice(Activity activity) {
        showMessage(activity, context.getString(R.string.azure_sso_not_registered_as_shared_device_error));
    }

    void showSsoNotificationFailed(Activity activity) {
        showMessage(activity, context.getString(R.string.azure_sso_failed_to_send_notification));
    }

    /**
     * When connected, the result is reported by posting a SEND_DEVICE_INFO bus message, a toast is
     * shown and the activity closes at once. Without a connection a dialog is shown instead, and
     * the activity finishes after it is dismissed.
     */
    void completeSuccessfulRegistration(Activity activity) {
        if (connectivityChecker.isConnected()) {
            broadcastSender.sendMessage(
                    Message2.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
            toaster.showToast(context.getString(R.string.azure_success_toast));
            activity.finish();
        } else {
            showSuccessButFailedReport(activity);
        }
    }

    void showSsoSuccessToast() {
        toaster.showToast(context.getString(R.string.azure_sso_success_toast));
    }

    void showLogoutToast() {
        toaster.showToast(context.getString(R.string.azure_sso_successful_logout_toast));
    }

}
