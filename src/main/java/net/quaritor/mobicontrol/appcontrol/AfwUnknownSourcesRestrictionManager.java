/*
 * Applies, clears and reads the unknown-sources restriction as the
 * DISALLOW_INSTALL_UNKNOWN_SOURCES user restriction. Changes are made through DevicePolicyManager
 * as the device admin, and the check uses UserManager. Each call catches any exception and logs
 * it, so failures never reach callers: the setters simply return, and the check reports false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager to apply or clear 'install non-marketplace apps' restriction through the user restriction.
 *
 */
public class AfwUnknownSourcesRestrictionManager extends UnknownSourcesRestrictionManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(AfwUnknownSourcesRestrictionManager.class);

	private final ComponentName deviceAdmin;
	private final DevicePolicyManager devicePolicyManager;
	private final UserManager userManager;

	@Inject
	public AfwUnknownSourcesRestrictionManager(@Admin ComponentName deviceAdmin, DevicePolicyManager devicePolicyManager,
			UserManager userManager) {
		this.deviceAdmin = deviceAdmin;
		this.userManager = userManager;
		this.devicePolicyManager = devicePolicyManager;
	}

	@Override
	public void disableRestrictionForCurrentUser() {
		try {
			// Clearing goes straight to the policy call with no prior state check, so clearing a
			// restriction that is not set takes the same path.
			devicePolicyManager.clearUserRestriction(deviceAdmin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
		} catch (Exception e) {
			LOGGER.error("Failed to disable user restriction: {}", UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, e);
		}
	}

	@Override
	public void enableRestrictionForCurrentUser() {
		try {
			devicePolicyManager.addUserRestriction(deviceAdmin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
		} catch (Exception e) {
			LOGGER.error("Failed to enable user restriction: {}", UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, e);
		}
	}

	@Override
	public boolean isRestrictionAppliedForCurrentUser() {
		try {
			return userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
		} catch (Exception e) {
			LOGGER.error("Failed to check UserManager restriction: {}", UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, e);
		}

		// Reached only when the check threw, so an error reads the same as no restriction.
		return false;
	}

}
