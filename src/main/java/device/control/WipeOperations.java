/*
 * Contract for wipe-related device operations: reading and changing whether factory reset is
 * allowed, reporting work-profile wipe support, and applying lock-after-wipe and USB settings.
 * Each operation except the support check may throw DeviceCommandException.
 */
package device.control;

public interface WipeOperations {

	/**
	 * Shared messages implementations can use when the operation is not supported.
	 */
	String WORK_PROFILE_WIPE_UNSUPPORTED = "Wiping work profile is not supported";
	String FULL_RESET_UNSUPPORTED = "Full factory reset is not supported";

	boolean setFactoryResetEnabled(boolean allowFactoryReset) throws DeviceCommandException;

	boolean isWorkProfileWipeSupported();

	boolean isFactoryResetEnabled() throws DeviceCommandException;

	void applyWipeSettings(boolean lockAfterWipe, boolean disableUsb) throws DeviceCommandException;
}
