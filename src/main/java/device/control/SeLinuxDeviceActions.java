/*
 * Base DeviceActions that locks and reboots through the platform DevicePolicyManager and
 * PowerManager services. It reports the security status as the SELinux mode, read by reflection
 * from hidden platform classes, plus the policy version when one is found. Subclasses reach the
 * shared Context and EventLogger through the protected getters. Lock, reboot and status-read
 * failures are wrapped in DeviceActionException.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.PowerManager;

import app.util2.Preconditions2;
import app.util2.StringUtils;
import eventlog.EventLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SeLinuxDeviceActions implements DeviceActions {

	private static final Logger LOG = LoggerFactory.getLogger(SeLinuxDeviceActions.class);
	private static final String SELINUX_CLASS_NAME = "android.os.SELinux";
	private static final String IS_ENABLED_METHOD = "isSELinuxEnabled";
	private static final String IS_ENFORCED_METHOD = "isSELinuxEnforced";

	private final EventLogger eventLog;
	private final Context context;

	protected SeLinuxDeviceActions(EventLogger eventLog, Context context) {
		Preconditions2.checkNotNull(eventLog);
		Preconditions2.checkNotNull(context);

		this.eventLog = eventLog;
		this.context = context;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public String sanitize(final String data) {
		return data;
	}

	@Override
	public void lockScreen() throws DeviceActionException {
		final String eventText = getContext().getString(R.string.str_eventlog_action_lock);
		// The lock event is logged before the attempt, so it appears even when lockNow fails.
		getEventLog().logInfo(eventText);

		try {
			final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
			// Any RuntimeException, e.g. a SecurityException when the app is not an active device
			// admin, is rethrown as DeviceActionException.
			devicePolicyManager.lockNow();
		} catch (RuntimeException e) {
			throw new DeviceActionException("Failed to lock screen", e);
		}
	}

	@Override
	public void reboot2(final String message) throws DeviceActionException {
		try {
			((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).reboot(message);
		} catch (RuntimeException e) {
			throw new DeviceActionException("Failed to reboot", e);
		}
	}

	@Override
	public String getSecurityStatus() throws DeviceActionException {
		final String status = readSeLinuxStatus();
		final String policyVersion = readPolicyVersion();

		final String result;
		// Example: status Enforced with policy version 30 gives "Enforced 30", and an empty
		// version yields just "Enforced".
		if (StringUtils.isEmpty(policyVersion)) {
			result = status;
		} else {
			result = status + " " + policyVersion;
		}

		return result;
	}

	@Override
	public boolean isDeviceOwnerOnly() {
		return false;
	}

	@SuppressWarnings({ "MethodMayBeStatic", "ClassReferencesSubclass" })
	private static Class<?> selinuxClass() throws ClassNotFoundException {
		return Class.forName(SELINUX_CLASS_NAME);
	}

	private static String readSeLinuxStatus() throws DeviceActionException {
		try {
			final SeLinuxStatus systemStatus;

			// Enforcement is queried only when SELinux is enabled; otherwise the status goes
			// straight to Disabled.
			if (invokeSeLinuxFlag(IS_ENABLED_METHOD)) {
				systemStatus = invokeSeLinuxFlag(IS_ENFORCED_METHOD) ? SeLinuxStatus.ENFORCED : SeLinuxStatus.PERMISSIVE;
			} else {
				systemStatus = SeLinuxStatus.DISABLED;
			}

			return systemStatus.getStatus();
		} catch (Exception e) {
			throw new DeviceActionException("Failed to get SELinux status", e);
		}
	}

	@SuppressWarnings("ProhibitedExceptionThrown")
	private static String readPolicyVersion() {
		try {
			// The JVM system property is tried first; only when it is null or empty is the
			// platform SystemProperties.get read through reflection.
			String property = System.getProperty("selinux.policy_version");
			if (property == null || StringUtils.isEmpty(property)) {
				Class<?> systemPropClass = Class.forName("android.os.SystemProperties");
				Method getMethod = systemPropClass.getMethod("get", String.class);
				property = (String) getMethod.invoke(null, "selinux.policy_version");
			}
			return property;
		} catch (Exception e) {
			// Unlike the status read, a failed version lookup is logged and returns null instead
			// of throwing.
			LOG.warn("Failed to find SPD details", e);
			return null;
		}
	}

	protected Context getContext() {
		return context;
	}

	protected EventLogger getEventLog() {
		return eventLog;
	}

	private static boolean invokeSeLinuxFlag(final String methodName) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// The hidden class's static methods are invoked with a null receiver, and setAccessible
		// lets reflection call them despite Java access checks.
		final Method isSeLinux = selinuxClass().getMethod(methodName);
		isSeLinux.setAccessible(true);
		return (boolean) isSeLinux.invoke(null);
	}

	@SuppressWarnings("PublicInnerClass")
	private enum SeLinuxStatus {

		/**
		 * getStatus returns the display text that getSecurityStatus places first in its result.
		 */
		ENFORCED("Enforced"),
		PERMISSIVE("Permissive"),
		DISABLED("Disabled");

		private final String seLinuxStatus;

		SeLinuxStatus(final String status) {
			seLinuxStatus = status;
		}

		String getStatus() {
			return seLinuxStatus;
		}

	}
}
