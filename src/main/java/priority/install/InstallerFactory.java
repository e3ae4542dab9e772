package priority.install;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.RecordStore;
import app.script.ScriptService;
import installation.EventReporter;
import packager.InstallPackageCommand;
import packager.PackageDescriptorDao;
import packager.PackageVerifier;
import kotlin.NoWhenBranchMatchedException;

/*
 * Factory for priority installations, including payloads (script)
 * and packages (application).
 */
public final class InstallerFactory {

    private final ScriptService scriptExecutor;
    private final RecordStore storage;
    private final InstallPackageCommand applyPackagesHandler;
    private final EventReporter sender;
    private final PackageDescriptorDao packageDescriptorStorage;
    private final MessageBus messageBus;
    private final PackageVerifier packageInstallationHelper;

    /**
     * Instantiates a new factory of priority installers.
     *
     * @param scriptExecutor            script runner
     * @param storage                   storage for payload records
     * @param applyPackagesHandler      for priority package installation
     * @param sender                    sending installation progress/result to server
     * @param packageDescriptorStorage  for package descriptor storage
     * @param messageBus                the message bus system
     * @param packageInstallationHelper to allow verify of package installations
     */
    @Inject
    public InstallerFactory(final ScriptService scriptExecutor,
                            final RecordStore storage,
                            final InstallPackageCommand applyPackagesHandler,
                            final EventReporter sender,
                            final PackageDescriptorDao packageDescriptorStorage,
                            final MessageBus messageBus,
                            final PackageVerifier packageInstallationHelper) {
        this.scriptExecutor = scriptExecutor;
        this.storage = storage;
        this.applyPackagesHandler = applyPackagesHandler;
        this.sender = sender;
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.messageBus = messageBus;
        this.packageInstallationHelper = packageInstallationHelper;
    }

    /**
     * Creates a session to manage the installation of a {@link PriorityInstallationManager}
     *
     * @param configuration configuration describing installables to schedule
     * @return the {@link PriorityInstallationManager} object
     */
    public PriorityInstallationManager createSession(final InstallableGroup configuration) {
        // Every call returns a new session, which receives this factory together with the
        // configuration.
        return new PriorityInstallationManager(this, configuration);
    }

    /**
     * Creates an installer for an {@link Installable}
     *
     * @param installable the object for which the installer will be responsible
     * @return the {@link Installer} object
     */
    public Installer createInstaller(final Installable installable) {
        // A fresh installer is built on every call. No installer is cached or shared between
        // installables.
        Installer installer;

        switch (installable.getType()) {
            case PACKAGE:
                // Package installation uses the package command, event reporter, descriptor
                // storage, message bus and verifier.
                installer = new PackageInstallHandler(applyPackagesHandler,
                        sender,
                        packageDescriptorStorage,
                        messageBus,
                        packageInstallationHelper);
                break;

            case PAYLOAD:
                // Payload installation uses the script service, record store and event reporter
                // only.
                installer = new RecordInstallHandler(scriptExecutor, storage, sender);
                break;

            default:
                // Types other than PACKAGE and PAYLOAD throw NoWhenBranchMatchedException rather than returning null, so
                // callers never get a null installer.
                throw new NoWhenBranchMatchedException();
        }

        return installer;
    }

}
