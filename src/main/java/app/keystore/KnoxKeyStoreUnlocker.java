/*
 * KeyStoreUnlocker whose two platform hooks call the CertificateProvisioning API directly:
 * resetCredentialStorage to reset, and unlockCredentialStorage with the given password to unlock.
 * Each boolean result passes through unchanged. KeyStoreUnlocker reaches these hooks only when
 * PreventUnlockPolicy allows, and for unlocking only when the state is not USABLE; a
 * RemoteException or RuntimeException thrown here becomes false there.
 */
package app.keystore;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.samsung.android.knox.keystore.CertificateProvisioning;

import net.quaritor.mobicontrol.ui.UiNavigator;

import app.pending.PendingActionManager;

/**
 * Knox platform specific keystore unlocker. This has a dedicated method (resetCredentialStorage) to reset password.
 * 
 *
 */
public class KnoxKeyStoreUnlocker extends KeyStoreUnlocker {
	private final CertificateProvisioning provisioning;

	@Inject
	public KnoxKeyStoreUnlocker(final Context context, 
									final CertificateProvisioning provisioning, 
									final PendingActionManager notifications,
									final KeyStoreStatusProvider statusProvider, 
									final PreventUnlockPolicy preventUnlockPolicy,
									final UiNavigator uiNavigator){
		super(context, notifications, statusProvider, preventUnlockPolicy, uiNavigator);
		this.provisioning = provisioning;
	}

	@Override
	protected boolean doResetCredentials() throws RemoteException {
		return provisioning.resetCredentialStorage();
	}

	@Override
	protected boolean doUnlockWithPassword(final String password) throws RemoteException {
		return provisioning.unlockCredentialStorage(password);
	}
}
