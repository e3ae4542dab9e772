/*
 * KeyStoreUnlocker backed by LGMDMManager, with every call made on behalf of the @Admin-qualified
 * admin component. Unlocking calls initializeCertificate with the password and returns its result.
 * Resetting calls resetCredentials and reports success whenever that call returns without
 * throwing.
 */
package app.keystore;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.ui.UiNavigator;

import app.pending.PendingActionManager;

public class LgKeyStoreUnlocker extends KeyStoreUnlocker {

	private final LGMDMManager lgManager;
	private final ComponentName adminComponent;

	@Inject
	public LgKeyStoreUnlocker(final Context context,
							  final LGMDMManager lgManager, 
							  @Admin final ComponentName adminComponent, 
							  final PendingActionManager notifications, 
							  final KeyStoreStatusProvider statusProvider, 
							  final PreventUnlockPolicy preventUnlockPolicy,
							  final UiNavigator uiNavigator) {
		super(context, notifications, statusProvider, preventUnlockPolicy,uiNavigator);
		this.lgManager = lgManager;
		this.adminComponent = adminComponent;
	}

	@Override
	protected boolean doResetCredentials() throws RemoteException {
		// The false start value is never returned. An exception from resetCredentials leaves the
		// method before result is set, and KeyStoreUnlocker.resetCredentials turns that into
		// false.
		boolean result = false;
		lgManager.resetCredentials(adminComponent);
		result = true;
		return result;
	}

	@Override
	protected boolean doUnlockWithPassword(final String password) throws RemoteException {
		return lgManager.initializeCertificate(adminComponent, password);
	}
}
