package net.quaritor.mobicontrol.featurecontrol;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import app.featurecontrol.ValueHolder;

public final class WifiSecurityLevelManager implements ValueHolder<WifiSecurityLevel> {

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public WifiSecurityLevelManager(final DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public WifiSecurityLevel getValue() {
        return WifiSecurityLevel.Companion.fromLevel(devicePolicyManager.getMinimumRequiredWifiSecurityLevel());
    }

    @Override
    public void setValue(final WifiSecurityLevel value) throws SecurityException {
        devicePolicyManager.setMinimumRequiredWifiSecurityLevel(value.getLevel());
    }
}
