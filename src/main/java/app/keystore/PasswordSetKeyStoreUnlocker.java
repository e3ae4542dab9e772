/*
 * KeyStoreUnlocker that uses the device serial as the keystore password through
 * CertInstallerServiceClient, and resets by restoring the factory defaults of two stores.
 */
package app.keystore;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;

import certificate.CertInstallerServiceClient;

import net.quaritor.mobicontrol.ui.UiNavigator;

import app.messagebus.MessageBus;
import app.pending.PendingActionManager;

/**
 * Keystore unlocker that unlocks the keystore with the device serial as password, or sets it as the
 * keystore password, and announces that the credential password was set.
 */
public class PasswordSetKeyStoreUnlocker extends KeyStoreUnlocker {

	private final MessageBus eventBus;
	private final CertInstallerServiceClient storage;

	@Inject
	public PasswordSetKeyStoreUnlocker(final Context context,
									   final CertInstallerServiceClient storage,
									   final PendingActionManager notifications,
									   final KeyStoreStatusProvider statusProvider,
									   final MessageBus eventBus,
									   final PreventUnlockPolicy preventUnlockPolicy,
									   final UiNavigator uIbus){
		super(context, notifications, statusProvider, preventUnlockPolicy,uIbus);
		this.eventBus = eventBus;
		this.storage = storage;
	}

	@Override
	public boolean unlock(final boolean notify) {
		boolean result = false;
		if (unlockWithPassword(getDeviceSerial())) {
			eventBus.post("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
			result = true;
		}
		return result;
	}

	@Override
	protected boolean doResetCredentials() throws RemoteException {
		// An exception from the first call skips the second; otherwise true is returned without
		// checking either call.
		storage.resetFactoryDefault2("KeyStore");
		storage.resetFactoryDefault2("TrustedStore");
		return true;
	}

	@Override
	protected boolean doUnlockWithPassword(final String password) throws RemoteException {
		// Only REQUIRE_STORAGE_PASSWORD unlocks with the password. Every other state, including
		// UNKNOWN and REQUIRE_DEVICE_PASSWORD, sets it as the new keystore password.
		return getState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD ?
				storage.unlockKeyStore(password) :
				storage.setKeyStorePassword(password);
	}
}
