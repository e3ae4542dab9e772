/*
 * Keeps the password reset token and a reset flag in secure preferences under Android's device
 * protected storage context, which is readable before the user first unlocks. The token is stored
 * as text of comma separated byte values and parsed back into bytes on read.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.SecurePreferences;
import app.util2.StringUtils;

import java.util.Arrays;

/**
 * Helper for storing the Reset Password Token in Device Protected Storage.
 *
 */
public final class PasswordResetTokenDeviceStorage {
    private static final String DEVICE_STORAGE_SETTING_KEY = "TOKEN";
    private static final String DEVICE_STORAGE_IS_TOKEN_RESET = "IS_TOKEN_RESET";

    private final Context context;

    @Inject
    public PasswordResetTokenDeviceStorage(Context context) {
        this.context = context.createDeviceProtectedStorageContext();
    }

    public byte[] getToken() {
        // A missing key gives the empty default, so no stored token reads as an empty array.
        String stringToken = new SecurePreferences(context).getString(DEVICE_STORAGE_SETTING_KEY, "");
        if(StringUtils.isEmpty(stringToken)) {
            return new byte[0];
        }
        // For example, stored text "12, -5, 7" splits into three items, which are trimmed and
        // parsed to {12, -5, 7}.
        String[] items = stringToken.split(",");
        byte[] byteArray = new byte[items.length];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = Byte.parseByte(items[i].trim());
        }
        return byteArray;
    }

    public boolean isTokenAlreadyReset() {
        return new SecurePreferences(context).getBoolean(DEVICE_STORAGE_IS_TOKEN_RESET, false);
    }

    void saveToken(byte[] value) {
        // An empty token is never written, so any token already stored is kept.
        if (value.length == 0) {
            return;
        }
        PreferenceStore preferenceStore = new SecurePreferences(context);
        String stringValue = Arrays.toString(value);
        // Arrays.toString yields "[12, -5, 7]", and the substring drops the brackets to match the
        // format getToken parses.
        preferenceStore.apply(new PreferenceEditor(false).putString(DEVICE_STORAGE_SETTING_KEY, stringValue.substring(1, stringValue.length() - 1)));
    }

    void updateResetTokenStatus(boolean isTokenReset) {
        new SecurePreferences(context).apply(new PreferenceEditor(false).putBoolean(DEVICE_STORAGE_IS_TOKEN_RESET, isTokenReset));
    }

    void updateTokenIfRequired(byte[] updatedToken) {
        final byte[] oldToken = getToken();
        // The write is skipped when the new token equals the stored one byte for byte.
        if (Arrays.equals(updatedToken, oldToken)) {
            return;
        }

        saveToken(updatedToken);
    }
}
