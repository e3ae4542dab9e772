/*
 * Content provider that resets the device passcode through ResetPassCodeService when a verified
 * caller invokes the resetPassword method through call(). Every call returns a Bundle carrying a
 * boolean under RESULT_KEY, which is true only when the reset service reports success.
 */
package net.quaritor.securecontentlibrary;

import android.os.Bundle;

import com.google.inject.Inject;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.ResetPassCodeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Content Provider allows to reset the passcode without the old password.
 */
public class ResetPasscodeContentProvider extends VerifiedContentProvider {
	public static final boolean DO_NOT_ASK_CREDENTIALS_ON_BOOT_FLAG = true;
	private static final Logger LOGGER = LoggerFactory.getLogger(ResetPasscodeContentProvider.class);
	private static final String AUTHORITY = "net.quaritor.mobicontrol.clearPasscode";
	private static final String PASSWORD_KEY = "newPassword";
	public static final String PASSWORD_RESET_METHOD = "resetPassword";
	public static final String RESULT_KEY = "result";
	public static final Companion Companion = new Companion();
	@Inject
	private ResetPassCodeService resetPassCodeService;

	public String getAuthority() {
		return AUTHORITY;
	}

	@Override
	public Bundle call(String method, String arg, Bundle bundle) {
		final Bundle result = new Bundle();
		LOGGER.debug("received call for method : {}", method);
		boolean isResult = false;

		// The permission check runs first, so a caller lacking RESET_PASSCODE gets false for any
		// method name; a matching method name alone is not enough.
		if (isVerifiedCaller(AppPermission.RESET_PASSCODE) && PASSWORD_RESET_METHOD.equals(method)) {
			// A null bundle and a missing newPassword entry both leave newPasscode null, which
			// skips the service and returns false.
			final String newPasscode = bundle != null ? bundle.getString(PASSWORD_KEY) : null;
			if (newPasscode != null) {
				try {
					isResult = resetPassCodeService.doResetPassword(newPasscode, DO_NOT_ASK_CREDENTIALS_ON_BOOT_FLAG);
					LOGGER.debug("Password reset status {}", isResult);
				} catch (IllegalArgumentException | PasswordPolicyException illegalArgumentException) {
					LOGGER.error("Failed to reset password ", illegalArgumentException);
				}
			} else LOGGER.debug("Failed to reset Password!,Password can't be null");
		}
		result.putBoolean(RESULT_KEY, isResult);
		return result;
	}

	/**
	 * Holds no members and cannot be instantiated from outside; the static Companion field holds
	 * its instance.
	 */
	public static final class Companion {
		private Companion() {
		}
	}
}
