/*
 * Root DevicePolicyManagerHandler that forwards password, admin and wipe queries to
 * DevicePolicyManager, passing the injected admin component where the platform needs one. Methods
 * that need newer API levels only log an error and return a neutral result (nothing, false or an
 * empty list). The version-specific subclasses override those methods and call devicePolicyManager
 * directly.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DevicePolicyManagerHandler} implementation which relies on any API level.
 */
public class AndroidDevicePolicyManagerHandler implements DevicePolicyManagerHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidDevicePolicyManagerHandler.class);

    private final ComponentName admin;
    /**
     * Protected so subclasses can call newer platform methods directly; admin stays private, so a
     * subclass that needs it keeps its own copy, as the Android 8.0 handler does.
     */
    protected final DevicePolicyManager devicePolicyManager;

    @Inject public AndroidDevicePolicyManagerHandler(
            @Admin final ComponentName admin,
            final DevicePolicyManager devicePolicyManager
    ) {
        this.admin = admin;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(admin);
    }

    @Override
    public boolean isActivePasswordSufficient() {
        return devicePolicyManager.isActivePasswordSufficient();
    }

    @Override
    public int getPasswordQuality() {
        return devicePolicyManager.getPasswordQuality(admin);
    }

    @Override
    public void wipeData(final int flags) {
        devicePolicyManager.wipeData(flags);
    }

    @Override
    public boolean isDeviceOwner() {
        // Device ownership is checked by the admin's package name, not by the full component.
        return devicePolicyManager.isDeviceOwnerApp(admin.getPackageName());
    }

    @Override
    public int getPasswordMinimumLength() {
        return devicePolicyManager.getPasswordMinimumLength(admin);
    }

    @Override
    public boolean isPasswordQualityAtLeastNumeric() {
        // Relies on the platform quality constants rising in strength. For example,
        // PASSWORD_QUALITY_ALPHABETIC is at least NUMERIC and gives true, while
        // PASSWORD_QUALITY_SOMETHING and UNSPECIFIED are lower and give false.
        return devicePolicyManager.getPasswordQuality(admin) >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
    }

    @Override
    public void clearUserRestriction(final String restriction) {
        // Only logs; no restriction is cleared in this class.
        LOGGER.error("Requires API level 21");
    }

    @Override
    public List<String> getDelegatedScopes(final String scope) {
        LOGGER.error("Requires API level 26");
        // The empty list lets callers iterate without a null check when delegation is unavailable.
        return Collections.emptyList();
    }

    @Override
    public boolean setDelegatedScopes(final String packageName, final List<String> scopes) {
        LOGGER.error("Requires API level 26");
        // false tells the caller that no delegation happened.
        return false;
    }

    @Override
    public void wipeDevice(final int flags) {
        // Only logs; nothing is wiped here, so callers on older API levels must use wipeData.
        LOGGER.error("Requires API level 34");
    }

    @Override
    public boolean isOrganizationOwnedDeviceWithManagedProfile() {
        // Always false at this level, and no platform query is made.
        return false;
    }

    @Override
    public void wipeData(final int flags, final CharSequence reason) {
        // The reason is dropped; the Android 9.0 handler overrides this method to pass it on.
        wipeData(flags);
    }
}
