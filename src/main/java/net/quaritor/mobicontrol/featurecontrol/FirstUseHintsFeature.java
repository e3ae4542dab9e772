/*
 * Binds the DisableFirstUseHints setting to the Android secure setting skip_first_use_hints,
 * leaving writing, reading and re-application after outside changes to SecureSettingFeature.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * DFC that either enables or disables first use hints.
 */
public class FirstUseHintsFeature extends SecureSettingFeature {
    /**
     * The base class writes this setting as "1" when the stored setting is true and as "0" when it
     * is false.
     */
    private static final String SKIP_HINTS_SETTING = "skip_first_use_hints";
    private static final SettingsKey FIRST_USE_HINTS_KEY = DeviceFeature.createKey("DisableFirstUseHints");

    @Inject
    public FirstUseHintsFeature(
            final Context context,
            @Admin final ComponentName adminComponent,
            final SettingsStorage settingsStorage,
            final DevicePolicyManager devicePolicyManager) {
        super(context, adminComponent, settingsStorage, FIRST_USE_HINTS_KEY, SKIP_HINTS_SETTING, devicePolicyManager);
    }
}
