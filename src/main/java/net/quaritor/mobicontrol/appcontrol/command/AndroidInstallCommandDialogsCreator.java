/*
 * Asks the user to install a package in one of two ways. The first starts the app's own
 * install-dialog screen through the modal activity manager. The second posts a notification whose
 * intent opens an APK file path in the system package viewer.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.notification.NotificationWithIntentBuilder;
import app.notification.NotificationPresenter;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import modal.ModalActivityManager;

public class AndroidInstallCommandDialogsCreator implements InstallCommandDialogsCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidInstallCommandDialogsCreator.class);

    private final NotificationPresenter notificationMessageManager;
    private final ModalActivityManager modalActivityManager;
    private final Context context;
    private final UiNavigator uiNavigator;

    @Inject
    public AndroidInstallCommandDialogsCreator(NotificationPresenter notificationMessageManager,
                                               ModalActivityManager modalActivityManager, Context context, UiNavigator uiNavigator) {
        this.notificationMessageManager = notificationMessageManager;
        this.modalActivityManager = modalActivityManager;
        this.context = context;
        this.uiNavigator = uiNavigator;
    }

    /**
     * Builds a VIEW intent for a file URI with the APK MIME type. FLAG_ACTIVITY_NEW_TASK lets the
     * intent start an activity from a context that is not itself an activity.
     */
    private static Intent createInstallationIntent(String packagePath) {
        final Uri packageUri = Uri.fromFile(new File(packagePath));
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void displayRequireInstallationDialog(String packageName) {
        // The screen class comes from the navigator and is not fixed here. setPackage keeps the
        // intent inside this app.
        Intent intent = new Intent(context, uiNavigator.getClassForScreen(UiNavigator.Screen.INSTALL_DIALOG));
        intent.setAction(Intent.ACTION_MAIN);
        // setFlags replaces any existing flags, so it must come before addFlags, or
        // BROUGHT_TO_FRONT would be lost.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The package is passed under the key "packageName". The dialog screen has to read that
        // same key.
        intent.putExtra("packageName", packageName);
        intent.setPackage(context.getPackageName());

        LOGGER.debug("starting the dialog activity to request the installation of the {}:", packageName);

        modalActivityManager.startActivity(intent);
    }

    @Override
    public void showNotificationMessage(String packageName, String packagePath) {
        final Intent intent = createInstallationIntent(packagePath);
        // The notification shows the package name as its title with empty text. Tapping it fires
        // the installation intent built from packagePath.
        notificationMessageManager.showWithAppName(
                new NotificationWithIntentBuilder(intent).setTitle(packageName).useDefaultId().clearText().build());
    }

}
