/*
 * Serves as the base for package handlers. When a descriptor changes, it makes a new
 * PersistedPositionTracker named after the descriptor, hands the descriptor to the subclass's
 * processPackage, then calls play on the tracker. Subclasses use the helpers here to open
 * archives, run script files through the ScriptService with the tracker as recorder, map execution
 * results to install statuses, and save or report the outcome. The tracker is shared state,
 * replaced on each onPackageChanged call. processArchive runs nothing unless a tracker exists, so
 * script-running helpers rely on onPackageChanged having run first.
 */
package packager;

import android.content.Context;

import app.agent2.PhoneIdentifiers;
import app.messagebus.MessageBus;
import app.pcg.PackageFile;
import app.pcg.PackageFileFactory;
import app.script.ExecutionResult;
import app.script.ScriptRunOptions;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.util2.FileUtils2;
import agent.storage.StorageException;
import app.errors.InvalidPackageException;
import eventlog.EventLogger;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.core.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPackageHandler implements PackageStateListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPackageHandler.class);

	protected final PackageStatusReporter statusReporter;
	private final Context context;
	private final PhoneIdentifiers settings;
	private final PackageDescriptorDao packageStatusStore;
	private final MessageBus messageBus;
	private final EventLogger notifier;
	private final ScriptService installerService;
	private final SettingsStorage permissionManager;
	private final ApplicationInstallationService installationService;
	private final PackageManagerHelper packageHelper;
	private final PackageFileFactory archiveReader;
	private final ApplicationLockManager lockManager;
	/**
	 * Null until the first onPackageChanged call. Each later call replaces it, so it always
	 * belongs to the package being processed.
	 */
	private PersistedPositionTracker progressTracker;

	AbstractPackageHandler(Context context,
						   PhoneIdentifiers settings,
                           PackageDescriptorDao packageStatusStore,
                           MessageBus messageBus,
                           EventLogger notifier,
                           ScriptService installerService,
                           SettingsStorage permissionManager,
                           ApplicationInstallationService installationService,
                           PackageStatusReporter statusReporter,
                           PackageManagerHelper packageHelper,
                           PackageFileFactory packageFileFactory,
						   ApplicationLockManager lockManager) {
		this.context = context;
		this.settings = settings;
		this.packageStatusStore = packageStatusStore;
		this.messageBus = messageBus;
		this.notifier = notifier;
		this.installerService = installerService;
		this.permissionManager = permissionManager;
		this.installationService = installationService;
		this.statusReporter = statusReporter;
		this.packageHelper = packageHelper;
		this.archiveReader = packageFileFactory;
		this.lockManager = lockManager;
	}

	/**
	 * Returns true only when a tracker exists and it allows this file name. Before any
	 * onPackageChanged call, every archive is skipped and processArchive reports OK.
	 */
	private boolean shouldInstallFile(String fileName) {
		return progressTracker != null && progressTracker.isCommandAllowed(fileName);
	}

	/**
	 * Reads the whole file as text and runs it under its bare file name, so "/a/b/pre.txt" runs as
	 * "pre.txt". Any failure is logged as a localized error and leaves the result FAILED. The
	 * FileNotFoundException catch must come before IOException because it is a subclass.
	 */
	private ExecutionResult installFromPath(String scriptFile) {
		ExecutionResult result = ExecutionResult.FAILED;
		try {
			String script = FileUtils2.readText(scriptFile);
			result = installPackage(script, (new File(scriptFile)).getName());
		} catch (FileNotFoundException e) {
			notifier.logError(context.getString(R.string.str_error_file_not_found, scriptFile));
		} catch (IOException e) {
			notifier.logError(context.getString(R.string.str_error_file_io, scriptFile));
		} catch (Exception e) {
			LOGGER.error("Failed", e);
			notifier.logError(context.getString(R.string.str_error_file_io, scriptFile));
		}
		return result;
	}

	@Override
	public void onPackageChanged(PackageDescriptor descriptor) {
		// The tracker is created before processPackage so scripts run during processing record
		// through it; play is called only after processing returns.
		progressTracker = new PersistedPositionTracker(descriptor.getName(), permissionManager);
		processPackage(descriptor);
		progressTracker.play();
	}

	public abstract void processPackage(PackageDescriptor descriptor);

	protected PackageFile readArchive(String path) throws InvalidPackageException, IOException {
		return archiveReader.open(path);
	}

	/**
	 * Runs script text with the current tracker as recorder and package installation avoidance
	 * turned on, and returns only the result type of the execution.
	 */
	ExecutionResult installPackage(String script, String name) {
		ScriptRunOptions options = new ScriptRunOptions.Builder()
				.withSourceName(name)
				.withRecorder(progressTracker)
				.withAvoidPackageInstallation(true)
				.build();

		return installerService.executeScript(script, options).getResultType();
	}

	String getArchivePackageName(String path) {
		return packageHelper.getPackageArchivePackageName(path);
	}

	long getArchiveVersionCode(String path) {
		return packageHelper.getPackageArchiveVersionCode(path);
	}

	ApplicationInstallationService getInstallationService() {
		return installationService;
	}

	protected ApplicationLockManager getLockManager() {
		return lockManager;
	}

	protected Context getContext() {
		return context;
	}

	protected String getDeviceId() {
		return settings.getDeviceId();
	}

	EventLogger getNotifier() {
		return notifier;
	}

	protected MessageBus getMessageBus() {
		return messageBus;
	}

	protected PackageDescriptorDao getPackageStatusStore() {
		return packageStatusStore;
	}

	/**
	 * Only ABORTED, TERMINATED and OK_NEEDS_RESTART map to their own statuses. Every other value
	 * maps to OK, so a FAILED returned by installFromPath becomes OK here.
	 */
	PackageInstallStatus toUninstallResult(ExecutionResult resultStatus) {
		PackageInstallStatus result = PackageInstallStatus.OK;
		if (resultStatus == ExecutionResult.ABORTED) {
			result = PackageInstallStatus.ABORTED;
		} else if (resultStatus == ExecutionResult.TERMINATED) {
			result = PackageInstallStatus.TERMINATED;
		} else if (resultStatus == ExecutionResult.OK_NEEDS_RESTART) {
			result = PackageInstallStatus.OK_NEEDS_RESTART;
		}
		return result;
	}

	ScriptService getInstallerService() {
		return installerService;
	}

	String getPackagePath(PackageDescriptor pkgDescriptor) {
		return archiveReader.getPackagePath(pkgDescriptor.getPackageName());
	}

	/**
	 * Returns OK without running anything when the tracker does not allow the path.
	 */
	PackageInstallStatus processArchive(String path) {
		PackageInstallStatus status = PackageInstallStatus.OK;
		if (shouldInstallFile(path)) {
			ExecutionResult res = installFromPath(path);
			status = toUninstallResult(res);
		}
		return status;
	}

	/**
	 * Compares versions only when packageId is this app's own package name; any other id gives
	 * false. For example, an installed version of 120 checked against 100 gives true, and against
	 * 130 gives false.
	 */
	boolean isInstalledAtLeast(String packageId, long versionCode) {
		String pkgName = context.getPackageName();
		boolean result = false;
		if (pkgName.equals(packageId)) {
			long currentVersion = packageHelper.getPackageVersionCode(pkgName);
			result = (currentVersion >= versionCode);
		}
		LOGGER.debug("result = {}", result);
		return result;
	}

	/**
	 * A TERMINATED result is rewritten to OK before reporting; every other result is reported
	 * unchanged.
	 */
	void finishInstall(PackageDescriptor pkgDescriptor) {
		if (pkgDescriptor.getResult() == PackageInstallStatus.TERMINATED) {
			pkgDescriptor.setResult(PackageInstallStatus.OK);
		}
		statusReporter.onPackageInstalled(pkgDescriptor);
	}

	/**
	 * Passes false to enableApplicationUninstallation. Any exception is logged at debug level and
	 * swallowed, so callers continue.
	 */
	protected void disableUninstall(String packageName) {
		try {
			lockManager.enableApplicationUninstallation(packageName, false);
		} catch (Exception e) {
			LOGGER.debug("Failed", e);
		}
	}

	/**
	 * The result is set on the descriptor before saving, so the in-memory descriptor carries it
	 * even when the save throws and is only logged.
	 */
	void saveStatus(PackageDescriptor pkgDescriptor, PackageInstallStatus result) {
		pkgDescriptor.setResult(result);
		try {
			getPackageStatusStore().save(pkgDescriptor);
		} catch (StorageException e) {
			LOGGER.error("Failed to save or update package descriptor.", e);
		}
	}
}
