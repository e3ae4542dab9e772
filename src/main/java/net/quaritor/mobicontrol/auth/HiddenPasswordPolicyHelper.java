package net.quaritor.mobicontrol.auth;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

/**
 * The pattern's visibility through the platform's secure setting, which an agent with the
 * platform's or the vendor's rights writes (MDM devices from Android 6.0).
 */
public class HiddenPasswordPolicyHelper implements PasswordPolicyHelper {
    private final ContentResolver resolver;

    @Inject
    public HiddenPasswordPolicyHelper(final Context context) {
        resolver = context.getContentResolver();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPasswordPatternVisibilityEnabled(final boolean enabled) {
        Settings.Secure.putInt(resolver, Settings.Secure.LOCK_PATTERN_VISIBLE, enabled ? 1 : 0);
    }
}
