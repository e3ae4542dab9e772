/*
 * CredentialsResetUnlocker that treats the keystore as usable whenever the package named by
 * HONEYWELL_CERT_INSTALLER_ID is installed, and otherwise falls back to the status provider's
 * state. Resetting and password handling are inherited unchanged, so a password unlock still fails
 * unless the package check or the provider reports USABLE.
 */
package app.keystore;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.ui.UiNavigator;

import app.pending.PendingActionManager;

/**
 * Honeywell specific check for reading whether Honeywell certs installer is present and installed.
 * Otherwise it default to CredentialsResetUnlocker behaviour.
 *
 */
public class HoneywellKeyStoreUnlocker extends CredentialsResetUnlocker {

	private static final String HONEYWELL_CERT_INSTALLER_ID = "com.honeywell.certinstaller";
	private final ApplicationInstallationInfoManager installationInfo;
	

	@Inject
	public HoneywellKeyStoreUnlocker(final Context context, 
									final PendingActionManager notifications,
									final KeyStoreStatusProvider statusProvider, 
									final ApplicationStartManager startManager,
									final PreventUnlockPolicy preventUnlockPolicy, 
									final ApplicationInstallationInfoManager installationInfo, 
									final UiNavigator uiNavigator) {
		super(context, notifications, statusProvider, startManager, preventUnlockPolicy,uiNavigator);
		this.installationInfo = installationInfo;
	}

	@Override
	public KeyStoreState getState() {
		KeyStoreState result = KeyStoreState.UNKNOWN;

		// Checked on every call, so installing or removing the package changes the reported state
		// at once.
		if (installationInfo.isApplicationInstalled(HONEYWELL_CERT_INSTALLER_ID)) {
			result = KeyStoreState.USABLE;
		} else {
			result = super.getState();
		}
		return result;
	}
}
