/*
 * Builds an explicit intent that opens the app's own installation screen for an APK path, and
 * starts it after recording a download message in the event journal and the log.
 * installApplication drives the flow: it formats the message from the file name, gets the intent
 * from createInstallationIntent$core_release, writes the journal and log entries, then starts the
 * activity. Any RuntimeException along the way becomes a false result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.UiNavigator;

import eventlog.EventLogger;

public final class GenericApplicationInstallationStrategy {
    private final Context context;
    private final EventLogger journal;
    private final UiNavigator uiNavigator;

    @Inject
    public GenericApplicationInstallationStrategy(Context context, EventLogger journal, UiNavigator uiNavigator) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(journal, "journal");
        Intrinsics.checkNotNullParameter(uiNavigator, "uiNavigator");

        this.context = context;
        this.journal = journal;
        this.uiNavigator = uiNavigator;
    }

    /**
     * Uses only the last path element, so for "/data/local/app.apk" the resource string is
     * formatted with "app.apk".
     */
    private String getMessageForFile(File file) {
        String message = context.getString(
                R.string.str_eventlog_download_app,
                file.getName()
        );
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        return message;
    }

    public final Intent createInstallationIntent$core_release(String apkNameAndPath) {
        Intrinsics.checkNotNullParameter(apkNameAndPath, "apkNameAndPath");

        Uri apkUri = Uri.fromFile(new File(apkNameAndPath));

        Intent intent = new Intent(
                context,
                uiNavigator.getClassForScreen(UiNavigator.Screen.GENERIC_APP_INSTALLATION)
        );
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.putExtra("apk", apkNameAndPath);
        // Starting an activity from a Context that is not an Activity needs NEW_TASK, and
        // installApplication starts this intent through the injected Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());

        return intent;
    }

    public final boolean installApplication(String packageFileName) {
        Intrinsics.checkNotNullParameter(packageFileName, "packageFileName");

        GenericApplicationInstallationStrategyKt.LOGGER.debug(packageFileName);

        // The message and the intent are both built before anything is written, so a failure there
        // leaves no journal entry, while a failure in startActivity comes after the journal entry.
        // A true result only means the screen was started, not that the package was installed.
        try {
            String message = getMessageForFile(new File(packageFileName));
            Intent intent = createInstallationIntent$core_release(packageFileName);

            journal.logInfo(message);
            GenericApplicationInstallationStrategyKt.LOGGER.info(message);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            GenericApplicationInstallationStrategyKt.LOGGER.error("Problem installing application: " + packageFileName, e);
            return false;
        }
    }
}
