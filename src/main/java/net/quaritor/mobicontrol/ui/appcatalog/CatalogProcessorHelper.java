/*
 * Helper steps for processing app catalog entries: temp-directory paths for downloaded APK files,
 * a 72-hour staleness check on cached files, reading an archive's package name, and reporting on
 * the message bus. Each entry-based notification puts the entry's app title into a MessageBundle
 * and sends it under a fixed action string. Play-type entries can instead be opened on the store's
 * details page through a chooser.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.core.R;

import app.catalog.AppCatalogEntry;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

@Singleton
public class CatalogProcessorHelper {

    /**
     * Cache lifetime in milliseconds: 72 hours is 259,200,000 ms.
     */
    private static final long MAX_CACHE_PERIOD = TimeUnit.HOURS.toMillis(72l);

    private static final String KEY_PACKAGE = "package";

    private final ApplicationInstallationInfoService installationInfoService;
    private final PackageManagerHelper packageManagerHelper;
    private final MessageBus messageBus;
    private final PathProvider environment;
    private final Context context;

    @Inject
    public CatalogProcessorHelper(final ApplicationInstallationInfoService installationInfoService, final PackageManagerHelper packageManagerHelper,
                                  final MessageBus messageBus, final PathProvider environment, final Context context) {
        this.installationInfoService = installationInfoService;
        this.packageManagerHelper = packageManagerHelper;
        this.messageBus = messageBus;
        this.environment = environment;
        this.context = context;
    }

    /**
     * Puts the entry's app title under the "package" key, and both availability actions below use
     * this same bundle.
     */
    private static MessageBundle getMessageDataForCatalogPackageAvailable(AppCatalogEntry item) {
        final MessageBundle messageBundle = new MessageBundle();
        messageBundle.putString(KEY_PACKAGE, item.getAppTitle());
        return messageBundle;
    }

    private static MessageBundle getMessageDataForNotifyingUser(AppCatalogEntry item, boolean isInstall) {
        final MessageBundle messageBundle = new MessageBundle();
        messageBundle.putString("appId", item.getAppTitle());
        messageBundle.putBoolean("isInstalled", isInstall);
        return messageBundle;
    }

    String getApkPackageName(String apkFilePath) {
        return packageManagerHelper.getPackageArchivePackageName(apkFilePath);
    }

    /**
     * Appends the name and ".apk" straight onto the temp directory with no separator added, so the
     * directory string must end in one; "/tmp/" and "app" give "/tmp/app.apk".
     */
    public String getPathToFile(String filename) {
        return environment.getTmpDirectory() + filename + ".apk";
    }

    public String getPathToFolder() {
        return environment.getTmpDirectory();
    }

    /**
     * A missing file counts as outdated. Otherwise the file is stale once its modification time
     * plus 72 hours is before now: a file modified at 1,000 ms turns stale when the clock passes
     * 259,201,000 ms.
     */
    boolean isOutdatedFile(String path) {
        final File file = new File(path);

        if (!file.exists()) {
            return true;
        }

        return file.lastModified() + MAX_CACHE_PERIOD < System.currentTimeMillis();
    }

    boolean isPlayApp(AppCatalogEntry item) {
        return item.getType().isPlayApp();
    }

    /**
     * Preinstalled entries send the block-uninstall action and all others send the installed
     * action.
     */
    void notifyCatalogPackageAvailable(AppCatalogEntry item) {
        if (item.isPreinstalled()) {
            messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.BLOCK_UNINSTALL", null, getMessageDataForCatalogPackageAvailable(item)));
        } else {
            messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", null, getMessageDataForCatalogPackageAvailable(item)));
        }
    }

    /**
     * The isInstalled value in the bundle is isInstall as given, so one action reports both
     * outcomes.
     */
    void notifyUser(AppCatalogEntry item, boolean isInstall) {
        messageBus.postMessage(Message2.create("net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED", null, getMessageDataForNotifyingUser(item, isInstall)));
    }

    void openGooglePlayStore(String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));

        // The chooser title joins the localized open-item text and the package name.
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on a Context that
        // need not be an Activity.
        final Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.app_catalog_open_item) + " " + packageName);
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    void refreshManagedApplicationStatus(String packageName) throws ManagerGenericException {
        installationInfoService.refreshManagedApplicationStatus(packageName);
    }
}
