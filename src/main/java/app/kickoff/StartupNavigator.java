package app.kickoff;

import app.backup.BackupStorage;
import app.scan.ScanMode;

/**
 * Plugin to route users to different activities from startup.
 */
public interface StartupNavigator {
	
	/**
	 * Supplies the storage that restoreSettings reads during installer, upgrade and migration
	 * starts.
	 */
	BackupStorage getConnection();
	
	void startMain();
	
	/**
	 * Starts the enrollment activity.
	 */
	void startEnrollment();
	
	void finishActivity();
	
	void startConfiguredActivity();
	
	void startActionActivity(ScanMode actionType);
	
	void startHomeScreen();
	
	void startMobiscanKickoff();
}
