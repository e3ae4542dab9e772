package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.afw.cope.PasswordPolicyParcelable;

/**
 * The policy arrives as a parcelable from the profile owner side.
 */
public interface CopeManagedDevicePasswordPolicyHandler {

	/**
	 * Applies a profile owner password policy, as well as to a managed device password policy
	 */
	public void applyPasswordPolicyFromProfileOwner(final PasswordPolicyParcelable passwordPolicyParcelable);
}
