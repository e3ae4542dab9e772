/*
 * Removes a package. It opens the archive, extracts it to the package path, then either runs the
 * full uninstall sequence or only changes uninstall locks, depending on the descriptor. The full
 * sequence runs the pre-update script, changes the locks of plain app chunks, uninstalls each app
 * chunk, deletes extracted files, and runs the post-update script. In every case the finally block
 * sets the result, reports it, removes the descriptor from the store, and closes the archive.
 */
package packager;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.messagebus.MessageBus;
import app.pcg.Chunk;
import app.pcg.PackageFile;
import app.pcg.PackageFileFactory;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.errors.InvalidPackageException;
import eventlog.EventLogger;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallPackageHandler extends AbstractPackageHandler {
	private static final Logger LOGGER5 = LoggerFactory.getLogger(UninstallPackageHandler.class);

	@Inject
	public UninstallPackageHandler(Context context,
                                   PhoneIdentifiers phoneIdentifiers,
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
		super(context, phoneIdentifiers, packageStatusStore, messageBus, notifier, installerService, permissionManager, installationService, statusReporter, packageHelper, packageFileFactory, lockManager);
	}

	/**
	 * Chunks whose unpacked path yields no package name are skipped, so only app archives are
	 * uninstalled.
	 */
	private void uninstallManagedApps(PackageFile f) {
		Iterable<Chunk> chunks = f.getReader().getChunks();
		for (Chunk chunk : chunks) {
			String path = chunk.getUnpackedPath();
			String pkgId = getArchivePackageName(path);
			if (pkgId != null) {
				uninstallApplication(chunk, pkgId);
			}
		}
	}

	/**
	 * For each plain chunk that is an app archive, calls disableUninstall, which passes false to
	 * enableApplicationUninstallation.
	 */
	private void enableUninstallForUnmanaged(PackageFile f, PackageDescriptor pd) {
		Iterable<Chunk> chunks = f.getReader().getChunks();
		for (Chunk chunk : chunks) {
			String path = chunk.getUnpackedPath();
			String pkgId = getArchivePackageName(path);
			if (pkgId != null && chunk.isPlain()) {
				LOGGER5.debug("Enabling uninstallation of app {} in package {} as they are no longer managed by mobicontrol", pkgId, pd.getPackageFileName());
				disableUninstall(pkgId);
			}
		}
	}

	/**
	 * A false return or an exception is logged only, so the loop in uninstallManagedApps continues
	 * with the next chunk.
	 */
	private void uninstallApplication(Chunk chunk, String pkgId) {
		// chunks carrying flag 4 are left in place
		if (!chunk.hasFlag(4)) {
			ApplicationInstallationService installationService = getInstallationService();
			try {
				if (!installationService.uninstallApplication(pkgId)) {
					LOGGER5.error("Failed to uninstall application: {}", pkgId);
				}
			} catch (ApplicationServiceException e) {
				LOGGER5.error("Failed to uninstall application: {}", pkgId, e);
			}
		}
	}

	/**
	 * Covers only non-terminal chunks. The delete result is not checked, so files that fail to
	 * delete stay on disk silently.
	 */
	private static void deleteExtractedFiles(PackageFile contentFile) {
		for (Chunk chunk : contentFile.getReader().getNonTerminalChunks()) {
			File chunkFile = new File(chunk.getDestination());
			if (!chunk.hasFlag(4) && chunkFile.exists()) {
				chunkFile.delete();
			}
		}
	}

	@Override
	public void processPackage(PackageDescriptor pkgDescriptor) {
		PackageInstallStatus result = PackageInstallStatus.OK;
		PackageFile packageFile = null;

		try {
			packageFile = readArchive(pkgDescriptor.getFilePath());
			// Extracts into the path derived from the descriptor's package name.
			packageFile.extract(getPackagePath(pkgDescriptor));
			if (pkgDescriptor.isUninstallRequired()) {
				LOGGER5.debug("Package {} uninstallation required", pkgDescriptor.getPackageFileName());
				String script = packageFile.getPreUpdateScript();
				if (script != null) {
					// Runs only if the current tracker allows this path; its status is not used.
					processArchive(script);
				}
				// Locks are changed before any app is uninstalled.
				enableUninstallForUnmanaged(packageFile, pkgDescriptor);
				uninstallManagedApps(packageFile);
				deleteExtractedFiles(packageFile);

				script = packageFile.getPostUpdateScript();
				if (script != null) {
					processArchive(script);
				}
			} else {
				// After either branch the archive at the descriptor's file path is deleted. That
				// deletion is skipped when an exception is thrown.
				LOGGER5.debug("Enable uninstallation of apps in package {} is required", pkgDescriptor.getPackageFileName());
				enableUninstallForUnmanaged(packageFile, pkgDescriptor);
			}
			(new File(pkgDescriptor.getFilePath())).delete();
		} catch (InvalidPackageException e) {
			// PackageStatusReporter maps this status, like FILE_FAILED below, to a FAILURE install
			// event.
			result = PackageInstallStatus.INVALID_PACKAGE;
			LOGGER5.error("Uninstallation failed with Package error: {}", e.getMessage());
		} catch (IOException e) {
			result = PackageInstallStatus.FILE_FAILED;
			LOGGER5.error("Uninstallation failed with IO error: {}", e.getMessage());
		} finally {
			// Reporting and removal happen even after a failure, so the store keeps no entry for
			// this descriptor and nothing retries it.
			pkgDescriptor.setResult(result);
			statusReporter.onPackageInstalled(pkgDescriptor);
			getPackageStatusStore().deleteById(pkgDescriptor.getId());
			// Null when readArchive threw, in which case there is nothing to close.
			if (packageFile != null) {
				try {
					packageFile.close();
				} catch (Exception e) {
					LOGGER5.error("Failed to close package {}", pkgDescriptor.getPackageFileName(), e);
				}
			}
		}
	}
}
