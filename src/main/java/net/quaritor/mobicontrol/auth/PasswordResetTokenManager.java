package net.quaritor.mobicontrol.auth;

import android.app.KeyguardManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.security.SecureRandom;

import net.quaritor.mobicontrol.admin.Admin;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage Password Reset Token
 */
public class PasswordResetTokenManager {

    /**
     * Settings entry holding the raw token bytes. If it is absent, getPasswordResetToken returns
     * an empty array.
     */
    private static final SettingsKey RESET_TOKEN = SettingsKey.of("RESET_TOKEN", "TOKEN");

    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordResetTokenManager.class);

    /**
     * Token size in bytes: 32 random bytes, giving 256 bits.
     */
    private static final int TOKEN_LENGTH = 32;

    private final SettingsStorage settingsStorage;
    private final ComponentName admin;
    private final KeyguardManager keyguardManager;
    private final ScreenPasscodeManager screenPasscodeManager;
    private final PasswordResetTokenDeviceStorage passwordResetTokenDeviceStorage;

    @Inject
    public PasswordResetTokenManager(ScreenPasscodeManager screenPasscodeManager,
                                     @Admin ComponentName admin,
                                     KeyguardManager keyguardManager,
                                     SettingsStorage settingsStorage,
                                     PasswordResetTokenDeviceStorage passwordResetTokenDeviceStorage) {
        this.admin = admin;
        this.screenPasscodeManager = screenPasscodeManager;
        this.keyguardManager = keyguardManager;
        this.settingsStorage = settingsStorage;
        this.passwordResetTokenDeviceStorage = passwordResetTokenDeviceStorage;
    }

    /**
     * Makes a new random token on every call and stores nothing.
     */
    private static byte[] generateToken() {
        byte[] passWord = new byte[TOKEN_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(passWord);
        return passWord;
    }

    /**
     * Writes the same bytes to the settings and to device storage. It is called only after the
     * device accepted the token.
     */
    private void writeToken(byte[] token) {
        LOGGER.debug("Store token to the settings");
        settingsStorage.setValue(RESET_TOKEN, StorageValue.ofObject(token));
        passwordResetTokenDeviceStorage.saveToken(token);
    }

    /**
     * Never returns null; with no stored token the result is an empty array.
     */
    public byte[] getPasswordResetToken() {
        return settingsStorage.getValue(RESET_TOKEN).toObject(byte[].class).or(new byte[0]);
    }

    /**
     * Check if the device has already generated reset token
     */
    public boolean isResetTokenGenerated() {
        // Reads the flag kept in device storage, not the settings entry, so it can disagree with
        // isTokenProvisioningRequired.
        boolean tokenAlreadyReset = passwordResetTokenDeviceStorage.isTokenAlreadyReset();
        LOGGER.debug("Is token already reset : {}", tokenAlreadyReset);
        return tokenAlreadyReset;
    }

    /**
     * Is it possible to set the token?
     * @return true if we have a pass code, false otherwise.
     */
    public boolean isTokenActivationAvailable() {
        // KeyguardManager.isDeviceSecure is true only when a PIN, pattern or password is set, or
        // the SIM is locked.
        return keyguardManager.isDeviceSecure();
    }

    /**
     * Do we have an active token set on the device?
     *
     * @return true if yes, false otherwise.
     */
    public boolean isTokenNotActive() {
        return !screenPasscodeManager.isResetPasswordTokenActive(admin);
    }

    /**
     * If no local persistent value for Token is set.
     * @return true if no value is set, false otherwise.
     */
    public boolean isTokenProvisioningRequired() {
        // Relies on getPasswordResetToken returning an empty array, not null, when nothing is
        // stored.
        return getPasswordResetToken().length == 0;
    }

    /**
     * Generate a new token, set it on the device as active token and store it on success.
     * @return true if the operation succeeded, false otherwise.
     */
    public boolean provisionResetToken() {
        // Each attempt uses a new token. A failed attempt stores nothing, so any token stored
        // earlier stays as it is.
        byte[] token = generateToken();
        boolean isSuccess;
        try {
            isSuccess = screenPasscodeManager.setResetPasswordToken(admin, token);
        } catch (SecurityException e) {
            // A SecurityException counts as failure, the same as a false result.
            LOGGER.error("Device Owner is not set {}", e.getMessage());
            isSuccess = false;
        }

        if (isSuccess) {
            // Storing only on success keeps the saved token equal to one the device accepted.
            writeToken(token);
        }

        LOGGER.debug("Provision a new password reset token. isSuccess {}", isSuccess);
        return isSuccess;
    }

    /**
     * Update token in device storage if a token is stored in the settings.
    */
    public void updateTokenInDeviceStorageIfRequired() {
        byte[] resetToken = getPasswordResetToken();
        // With no stored token there is nothing to copy into device storage.
        if (resetToken.length != 0) {
            passwordResetTokenDeviceStorage.updateTokenIfRequired(resetToken);
        }
    }

    public void writeResetTokenStatus(boolean isReset) {
        LOGGER.error("Save password reset status : {}", isReset);
        passwordResetTokenDeviceStorage.updateResetTokenStatus(isReset);
    }
}
