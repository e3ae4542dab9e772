/*
 * Supplies the per-command task for APK installation. Each call to createOperation builds a new
 * ApkInstallTask from the injected file-permission API, installation service and package helper,
 * the string retriever and the base class's event logger. The base class turns a batch of commands
 * into a chain of these tasks.
 */
package operations;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import app.enrollment5.ApkInstallTask;
import app.events2.MessageSender;
import app.storage2.FilePermissionsApi;

import eventlog.EventLogger;
import strings.StringRetriever;

public class ApplicationOperationFactory extends OperationFactory {
    private final FilePermissionsApi appSource;
    private final StringRetriever provider7;
    private final PackageManagerHelper packageHelper;
    private final ApplicationInstallationService installationService;

    @Inject
    public ApplicationOperationFactory(FilePermissionsApi appSource, ApplicationInstallationService installationService, PackageManagerHelper packageHelper, EventLogger settings, StringRetriever provider7) {
        super(provider7, settings);
        this.appSource = appSource;
        this.installationService = installationService;
        this.packageHelper = packageHelper;
        // Kept here as well because the base class holds its copy privately and subclasses cannot
        // read it.
        this.provider7 = provider7;
    }

    @Override
    protected MessageSender createOperation() {
        return new ApkInstallTask(appSource, installationService, packageHelper, provider7, getSettings());
    }
}
