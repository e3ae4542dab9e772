/*
 * DevicePolicyManagerHandler for organization-owned managed profiles. Data wipes that request
 * external storage go to the parent-profile DevicePolicyManager, and every other wipe goes to
 * Android110DevicePolicyManagerHandler.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import kotlin.text.StringsKt;

import net.quaritor.mobicontrol.core.ParentProfile;

public final class AfwOompDevicePolicyManagerHandler extends Android110DevicePolicyManagerHandler {

    private final ComponentName admin;
    private final DevicePolicyManager parentDevicePolicyManager;

    @Inject
    public AfwOompDevicePolicyManagerHandler(
            @Admin final ComponentName admin, final DevicePolicyManager devicePolicyManager,
            @ParentProfile final DevicePolicyManager parentDevicePolicyManager) {
        super(admin, devicePolicyManager);
        this.admin = admin;
        this.parentDevicePolicyManager = parentDevicePolicyManager;
    }

    private void wipeOompDevice(int flags, CharSequence reason) {
        // The reason string is passed only when it has text, so null, "" and "   " all use the
        // single-argument wipeData(flags).
        if (reason == null || StringsKt.isBlank(reason)) {
            parentDevicePolicyManager.wipeData(flags);
        } else {
            parentDevicePolicyManager.wipeData(flags, reason.toString());
        }
    }

    @Override
    public void wipeData(int flags, CharSequence reason) {
        // External storage wipes go through the parent profile
        if ((flags & DevicePolicyManager.WIPE_EXTERNAL_STORAGE) != 0) {
            wipeOompDevice(flags, reason);
        } else {
            super.wipeData(flags, reason);
        }
    }
}
