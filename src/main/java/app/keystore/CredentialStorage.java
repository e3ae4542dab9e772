package app.keystore;

/**
 * Interface defining methods for unlocking and reseting the internal keystore.
 */
public interface CredentialStorage {

	/**
	 * Attempt to unlock the internal keystore. If the keystore is currently unlocked, this method
	 * will return true. If the keystore is locked and isMdmPassword is true, this method will launch the keystore unlock activity
	 * and return false if launching of that activity fails.
	 * If the keystore is locked and isMdmPassword is <code>false</code>, a notification will be posted to the notification area for a platform defined activity used to unlock the keystore.
	 *
	 * @param isMdmPassword flag for attempting to unlock keystore using the MDM password
	 * @return true if keystore usable or if the appropriate activity was launched. false if keystore locked
	 * and unable to launch the activity
	 */
	boolean unlock(boolean isMdmPassword);

	/**
	 * Cancels any pending unlock keystore activities.
	 */
	void cancelPendingUnlock();

	/**
	 * Launches the keystore unlock screen Activity.
	 *
	 * @return true, if the activity was launched successfully; false otherwise
	 */
	boolean launchUnlockScreen();

	/**
	 * Returns the device serial number, which is commonly used as a keystore password.
	 *
	 * @return the serial.
	 */
	String getDeviceSerial();

	/**
	 * Attempt to unlock keystore using a password.
	 *
	 * @param password the keystore password
	 * @return true if unlocking the keystore succeeded, false otherwise
	 */
	boolean unlockWithPassword(String password);

	/**
	 * Reset platform credentials.
	 */
	boolean resetCredentials();

	/**
	 * Determines whether the internal keystore is usable.
	 *
	 * @return true if the internal keystore is usable, false otherwise.
	 */
	boolean isUsable();

	/**
	 * Retrieves the underlying keystore state.
	 *
	 * @return the current state.
	 */
	KeyStoreState getState();
}
