/*
 * Implements StartupNavigator by turning each routing decision into an Android Intent started from
 * the wrapped Activity, built against its application context and, in most methods, limited to the
 * activity's own package with setPackage. The injected fields stay null until
 * StartupControllerBase.initialize injects this navigator, so no method that uses them may run
 * before then. startEnrollment and startConfiguredActivity finish the startup activity after
 * launching, while startMain, startActionActivity, startHomeScreen and startMobiscanKickoff leave
 * it running.
 */
package app.kickoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import app.backup.BackupStorage;
import app.backup.ParcelableStorageProvider;
import app.lockdown3.HomeIntents;
import app.scan.ScanMode;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.ui.MainActivity;
import net.quaritor.mobiscan.ui.MobiscanKickoffActivity;

/**
 * Built-in routing plugin for main activity,
 * directs user to other activities from startup.
 */
public class ActivityNavigator implements StartupNavigator {
	/**
	 * Turns the launch intent's extras into the BackupStorage that getConnection returns.
	 */
	@Inject
	private ParcelableStorageProvider connectionFactory;
	
	@Inject
	private ActivityProvider activityResolver;

	/**
	 * Used only by buildEnrollmentIntent to pick between the companion screen and
	 * EnrollmentActivity.
	 */
	@Inject
	private CompanionOwnershipChecker companionChecker;
	private final Activity activity;
	private final Intent launchIntent;

	public ActivityNavigator(Activity activity, Intent launchIntent) {
		this.activity = activity;
		this.launchIntent = launchIntent;
	}

	/**
	 * The companion configuration screen is chosen only when the companion flag is set and some
	 * active admin is a profile or device owner; otherwise EnrollmentActivity is used. The
	 * companion class is addressed by name, and only that branch gets the fromLaunch extra.
	 */
	private Intent buildEnrollmentIntent()  {
		Intent enrollmentIntent = null;
		boolean isCompanionApp = companionChecker.isCompanionEnabled() && companionChecker.isProfileOrDeviceOwner();
		if (isCompanionApp) {
			enrollmentIntent = new Intent().setClassName(activity.getApplicationContext(), "net.quaritor.mobicontrol.configure.ui.CompanionConfigurationActivity");
			enrollmentIntent.putExtra("fromLaunch", true);
		} else {
			enrollmentIntent = new Intent(activity.getApplicationContext(), EnrollmentActivity.class);
		}
		return enrollmentIntent;
	}

	@Override
	public BackupStorage getConnection() {
		// Intent.getExtras returns null when the launch intent carries no extras, and that value
		// is passed on unchanged.
		return connectionFactory.createStorageFrom(Bundle.class, launchIntent.getExtras());
	}

	@Override
	public void startMain() {
		Intent mainActivity = new Intent(this.activity.getApplicationContext(), MainActivity.class);
		mainActivity.putExtra("app_starting", true);
		mainActivity.setPackage(this.activity.getPackageName());
		this.activity.startActivity(mainActivity);
	}

	@Override
	public void startEnrollment() {
		Intent enrollmentActivity = buildEnrollmentIntent();
		enrollmentActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// CLEAR_TOP brings an existing enrollment instance in the task forward and removes
		// activities above it, instead of stacking a second copy.
		enrollmentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		enrollmentActivity.setPackage(this.activity.getPackageName());
		this.activity.startActivity(enrollmentActivity);
		// Finishing here removes the startup activity, so Back from enrollment does not return to
		// it.
		this.activity.finish();
	}

	@Override
	public void finishActivity() {
		this.activity.finish();
	}

	@Override
	public void startConfiguredActivity() {
		Intent intent = new Intent(this.activity.getApplicationContext(), activityResolver.getActivityClass());
		this.activity.startActivity(intent);
		intent.setPackage(this.activity.getPackageName());
		this.activity.finish();
	}

	@Override
	public void startActionActivity(ScanMode scanMode) {
		// Implicit intent resolved by the scan mode's action; setPackage keeps resolution inside
		// this app.
		Intent scanIntent = new Intent(scanMode.getAction());
		scanIntent.addCategory(Intent.CATEGORY_DEFAULT);
		scanIntent.setPackage(this.activity.getPackageName());
		this.activity.startActivity(scanIntent);
	}

	@Override
	public void startHomeScreen() {
		this.activity.startActivity(HomeIntents.createHomeIntent());
	}

	@Override
	public void startMobiscanKickoff() {
		Intent intent = new Intent(this.activity.getApplicationContext(), MobiscanKickoffActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK combined with CLEAR_TOP reuses a running kickoff activity in its task rather
		// than adding another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(this.activity.getPackageName());
		this.activity.startActivity(intent);
	}
}
