/*
 * StorageEncryptionPolicy for LG devices that turns the internal and external encryption commands
 * from the settings into one integer policy sent to LGMDMManager.setEncryptionPolicy. When its own
 * command is not NONE, either apply method passes both commands, so one call can change both
 * storages. Policy writes are serialized on one lock. dumpStorageInfo hands requests to
 * EncryptionSettingsLauncher and refuses to decrypt internal storage that is already encrypted.
 */
package encryption;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.StorageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import execution.Pipeline;
import installation.EventReporter;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;

public class LgEncryptionManager extends StorageEncryptionPolicy {

	private final ComponentName adminComponent;
	private final LGMDMManager galbeRiaManager;
	private final EncryptionSettingsLauncher storageDumper;
	private static final Logger LOG = LoggerFactory.getLogger(LgEncryptionManager.class);
	/**
	 * Guards the apply paths and the manager write. The same thread takes it again inside
	 * applyEncryptionPolicy, which Java monitors allow.
	 */
	private final Object lock = new Object();

	@Inject
	public LgEncryptionManager(
			@Admin ComponentName adminComponent,
			SdCardEncryptionApi externalStorage,
			EncryptionSettings2 encryptionSettings2,
			LGMDMManager galbeRiaManager,
			EncryptionSettings encryptionSettings,
			EncryptionPolicyHandler encryptionPolicyHandler,
			Pipeline pipeline,
			FeatureReportService featureReportService,
			EventReporter eventReporter,
			EncryptionSettingsLauncher storageDumper) {

		super(externalStorage, encryptionSettings2, encryptionSettings, encryptionPolicyHandler, pipeline, featureReportService, eventReporter);
		this.adminComponent = adminComponent;
		this.galbeRiaManager = galbeRiaManager;
		this.storageDumper = storageDumper;
	}

	/**
	 * Worked values: (true,true) gives 3, (false,true) gives 2, (true,false) gives 1, and
	 * (false,false) gives 4.
	 */
	public static int encryptionPolicyFor(boolean encryptInternalStorage, boolean encryptExternalStorage) {
		if (encryptExternalStorage) {
			return encryptInternalStorage ?
					3 : 2;
		}
		return encryptInternalStorage ? 1 : 4;
	}

	/**
	 * A NONE action keeps that storage's current state, so the policy sent restates it. For
	 * example, internal ENCRYPT with external NONE while the encryption state reports unencrypted
	 * gives (true,false), which is policy 1. When both actions are NONE, it returns true without
	 * calling the manager.
	 */
	private boolean handleEncryption(EncryptionAction internalStorageAction, EncryptionAction externalStorageAction) {
		LOG.info("handleEncryption, internalStorageAction={}, externalStorageAction={}", internalStorageAction, externalStorageAction);

		if (externalStorageAction == EncryptionAction.NONE && internalStorageAction == EncryptionAction.NONE) {
			// No op -- not setting any value.
			return true;
		}

		boolean encryptInternalStorage = getInternalStorage().isStorageEncrypted();
		boolean encryptExternalStorage = getEncryptionState().isEncrypted();

		if (internalStorageAction != EncryptionAction.NONE) {
			encryptInternalStorage = internalStorageAction == EncryptionAction.ENCRYPT;
		}

		if (externalStorageAction != EncryptionAction.NONE) {
			encryptExternalStorage = externalStorageAction == EncryptionAction.ENCRYPT;
		}

		return applyEncryptionPolicy(encryptInternalStorage, encryptExternalStorage);
	}

	private boolean applyEncryptionPolicy(boolean encryptInternalStorage, boolean encryptExternalStorage) {
		int policy = encryptionPolicyFor(encryptInternalStorage, encryptExternalStorage);
		boolean success = false;

		synchronized (lock) {
			LOG.info("Applying encryption (calling setEncryptionPolicy({}))...", policy);

			try {
				galbeRiaManager.setEncryptionPolicy(adminComponent, policy);
				success = true;
			} catch (Exception e) {
				LOG.warn("Failed updating encryption policy!");
			}
		}

		return success;
	}

	@Override
	public  void postProcessInternal() {
		super.postProcessInternal();
		if (getInternalStorage().isStorageEncrypted()) {
			applyStorageAction(StorageType.INTERNAL_MEMORY, EncryptionAction.NONE);
			getPolicyEnforcer().applyEncryptionPolicy();
		}
	}

	@Override
	public boolean applyExternalEncryption(boolean executing) {
		LOG.debug("preProcessExternalStorage, enable={}, action={}", executing, getSettings().getExternalCommand());
		boolean success;
		synchronized (lock) {
			// Only the external command decides whether to act, but both commands are passed, so a
			// pending internal command is applied in the same write.
			if (getSettings().getExternalCommand() != EncryptionAction.NONE) {
				success = handleEncryption(getSettings().getInternalCommand(), getSettings().getExternalCommand());
			} else {
				success = true;
			}
		}

		return success;
	}

	@Override
	public boolean applyInternalEncryption(boolean executing) {
		LOG.debug("preProcessInternalStorage, enable={}, action={}", executing, getSettings().getInternalCommand());
		boolean success;
		synchronized (lock) {
			// Mirror of applyExternalEncryption, gated on the internal command instead. The
			// executing flag is only logged.
			if (getSettings().getInternalCommand() != EncryptionAction.NONE) {
				success = handleEncryption(getSettings().getInternalCommand(), getSettings().getExternalCommand());
			} else {
				success = true;
			}
		}

		return success;
	}

	@Override
	public ApplyResult dumpStorageInfo(boolean isEncryted, StorageType storage) throws EncryptionException {
		// Throws only for a decrypt request on internal memory while it is encrypted. Every other
		// case launches the settings screen and returns UNDEFINED.
		if (getInternalStorage().isStorageEncrypted() && storage == StorageType.INTERNAL_MEMORY && !isEncryted) {
			throw new EncryptionException("Device does not support internal storage decryption");
		}

		LOG.debug("Dump Info (isEncrypt={}, storageType={})", isEncryted, storage.name());
		storageDumper.launchEncryptionSettings(isEncryted, storage);
		return ApplyResult.UNDEFINED;
	}
}
