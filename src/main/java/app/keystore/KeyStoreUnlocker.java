/*
 * Base for keystore unlockers: it decides when to unlock, prompt or reset, and leaves the platform
 * calls to the subclass hooks doUnlockWithPassword and doResetCredentials. Every decision starts
 * from getState, which subclasses may override, so an override that reports USABLE short-circuits
 * unlock and unlockWithPassword. PreventUnlockPolicy is read on each password unlock and reset and
 * blocks both hooks while it is set. unlock posts pending CREDENTIAL_STORAGE_UNLOCK actions, which
 * are cleared once the keystore is usable or a credential-password-set message arrives.
 */
package app.keystore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.UiNavigator;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class KeyStoreUnlocker implements CredentialStorage {

	private static final String SERIAL_PADDING = "abcd123456";
	private static final int MIN_SERIAL_LENGTH = 8;
	private static final Logger LOG = LoggerFactory.getLogger(KeyStoreUnlocker.class);

	private final PendingActionManager notifications;
	private final Context context;
	private final KeyStoreStatusProvider statusProvider;
	private final PreventUnlockPolicy preventUnlockPolicy;
	private final UiNavigator navigator;

	@Inject
	public KeyStoreUnlocker(final Context context,
							final PendingActionManager notifications,
							final KeyStoreStatusProvider statusProvider,
							final PreventUnlockPolicy preventUnlockPolicy,
							final UiNavigator navigator){
		this.notifications = notifications;
		this.context = context;
		this.statusProvider = statusProvider;
		this.preventUnlockPolicy = preventUnlockPolicy;
		this.navigator = navigator;
	}

	protected abstract boolean doResetCredentials() throws RemoteException;

	protected abstract boolean doUnlockWithPassword(String password) throws RemoteException;


	@Override
	public boolean unlock(final boolean isMdmPassword) {
		if(isUsable()){
			notifications.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
			return true;
		}

		// Example: for a locked keystore, isMdmPassword true returns whether the unlock screen
		// started; false posts a password notification and returns true, even though nothing is
		// unlocked yet.
		if (isMdmPassword) {
			return launchUnlockScreen();
		} 
		notifications.addPendingAction(new PendingUnlockNotification(context, true));
		return true;
	}

	@Override
	public void cancelPendingUnlock() {
		if (notifications.hasActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK)) {
			notifications.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
		}
	}

	@Override
	public synchronized boolean launchUnlockScreen() {
		// Any RuntimeException, such as ActivityNotFoundException when no activity matches,
		// becomes false. Because the method is synchronized, concurrent callers launch one after
		// another.
		boolean launched = true;
		try {
			final Intent intent = new Intent(context, navigator.getClassForScreen(UiNavigator.Screen.KEY_STORE_UNLOCK));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Restricts the intent to this app's own package.
			intent.setPackage(context.getPackageName());
			context.startActivity(intent);
		} catch (final RuntimeException failedToUnlock) {
			launched = false;
			LOG.error("Failed to launch keystore unlock activity", failedToUnlock);
		}
		return launched;
	}

	@Override
	public String getDeviceSerial() {
		Properties properties = System.getProperties();
		// An absent property yields the padding itself. A serial shorter than MIN_SERIAL_LENGTH
		// gets SERIAL_PADDING appended, so a four-character serial becomes those four characters
		// followed by the padding; a serial of eight or more characters is returned as read.
		final String serial = properties.getProperty("ro.serialno", SERIAL_PADDING);
		if (!SERIAL_PADDING.equals(serial) && serial.length() < MIN_SERIAL_LENGTH) {
			return serial + SERIAL_PADDING;
		}
		return serial;
	}

	@Override
	public boolean unlockWithPassword(final String password) {
		boolean result = false;

		// An already usable keystore reports success without calling the subclass; a set
		// PreventUnlockPolicy leaves result false.
		if(isUsable()){
			result = true;
		} else if (!preventUnlockPolicy.isPreventUnlock()) {
			try {
				result = doUnlockWithPassword(password);
			} catch (RemoteException failedToInit) {
				result = false;
				LOG.error("Failed to unlock keystore", failedToInit);
			} catch (RuntimeException failedToInit) {
				result = false;
				LOG.error("Failed to unlock keystore", failedToInit);
			}
		}
		return result;
	}

	@Override
	public boolean resetCredentials() {
		boolean result = false;

		// Unlike unlockWithPassword, a reset runs even when the keystore is already usable.
		if (!preventUnlockPolicy.isPreventUnlock()) {
			try {
				result = doResetCredentials();
			} catch (ActivityNotFoundException failedToLaunchActivity) {
				result = false;
				LOG.error("Failed to launch credentials reset activity", failedToLaunchActivity);
			} catch (RemoteException failedToReset) {
				result = false;
				LOG.error("Failed to reset keystore", failedToReset);
			} catch (RuntimeException failedToReset) {
				result = false;
				LOG.error("Failed to reset keystore", failedToReset);
			}
		}
		return result;
	}

	@Override
	public boolean isUsable() {
		KeyStoreState state = getState();
		return state == KeyStoreState.USABLE;
	}

	@Override
	public KeyStoreState getState() {
		return statusProvider.getState();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * This is the same message id that PasswordSetKeyStoreUnlocker.unlock posts after a successful
	 * unlock.
	 */
	@Subscriptions(@Subscription("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET"))
	public void onCredentialPasswordSet(final Message2 message) {
		LOG.debug("cancel pending keystore unlocks");
		cancelPendingUnlock();
	}

	static final class PendingUnlockNotification extends PendingAction {

		PendingUnlockNotification(final Context context, final boolean notifyPassword) {
			// unlock always passes true, so the password details string is the one used from
			// there.
			super(PendingActionType.CREDENTIAL_STORAGE_UNLOCK,
					context.getString(R.string.pending_credential_storage_password_title),
					notifyPassword ? context.getString(R.string.pending_credential_storage_password_details) : context.getString(R.string.pending_credential_storage_unlock_details)
			);
		}
	}
}
