/*
 * KeyStoreUnlocker that resets credentials by starting the platform credentials-reset screen
 * through ApplicationStartManager, and cannot unlock with a password. Because doUnlockWithPassword
 * always returns false, unlockWithPassword succeeds only when getState already reports USABLE.
 */
package app.keystore;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.ui.UiNavigator;

import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keystore unlocker that launches the credentials reset Activity.
 */
public class CredentialsResetUnlocker extends KeyStoreUnlocker {
	private static final Logger LOG = LoggerFactory.getLogger(CredentialsResetUnlocker.class);
	private final ApplicationStartManager startManager;
	private final Context appContext;

	@Inject
	public CredentialsResetUnlocker(final Context context, 
									final PendingActionManager notifications, 
									final KeyStoreStatusProvider statusProvider, 
									final ApplicationStartManager startManager,
									final PreventUnlockPolicy preventUnlockPolicy,
									final UiNavigator uiNavigator) {
		super(context, notifications, statusProvider, preventUnlockPolicy,uiNavigator);
		this.startManager = startManager;
		this.appContext = context;
	}

	@Override
	protected boolean doResetCredentials() throws RemoteException {
		// Returns true as soon as the screen is started, without waiting for the user to finish
		// the reset.
		final Intent intent = new Intent("com.android.credentials.RESET");
		// NEW_TASK lets an activity start from a non-Activity context; SINGLE_TOP avoids stacking
		// a second copy when the screen is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startManager.startApplication(appContext, intent);
		return true;
	}

	@Override
	protected boolean doUnlockWithPassword(final String password) throws RemoteException {
		LOG.warn("unlock with password is not supported!");
		return false;
	}
}
