package net.quaritor.mobicontrol.featurecontrol;

import app.location.LocationPolicyManager;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import app.broadcast.ReceiverRegistrar;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.LocationMode;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwCertifiedSetLocationMode extends DeviceFeature<LocationMode> {

    private static final LocationMode DEFAULT_STATE = LocationMode.NOT_IMPOSED;

    static final SettingsKey LOCATION_ACCURACY_KEY = DeviceFeature.createKey("LocationAccuracy");
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwCertifiedSetLocationMode.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final SettingsStorage settingsStorage;
    private final Context context;
    private final ReceiverRegistrar receiverRegistrar;
    private final LocationPolicyManager locationPolicyManager;

    private final BroadcastReceiver receiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                try {
                    final LocationMode currentMode = LocationMode.fromSecureSetting(Settings.Secure.getString(context.getContentResolver(), "location_mode"));
                    final LocationMode desiredMode = desiredFeatureState();
                    if (currentMode != desiredMode) {
                        changeFeatureState(desiredMode);
                    }
                } catch (FeatureControlException e) {
                    getLogger().error("Error while put location mode back to desired state", e);
                }
            }
        }
    };

    @Inject
    public AfwCertifiedSetLocationMode(@Admin final ComponentName adminComponent, final DevicePolicyManager devicePolicyManager,
                     final SettingsStorage settingsStorage, final Context context,
                     final ReceiverRegistrar receiverRegistrar, final LocationPolicyManager locationPolicyManager) {
        super(LOCATION_ACCURACY_KEY, DEFAULT_STATE);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.settingsStorage = settingsStorage;
        this.context = context;
        this.receiverRegistrar = receiverRegistrar;
        this.locationPolicyManager = locationPolicyManager;
    }

    static Logger getLogger() {
        return LOGGER;
    }

    private void applyMode(final LocationMode state) throws FeatureControlException {
        if (state == LocationMode.UNKNOWN) {
            LOGGER.warn("Unexpected location accuracy state, UNKNOWN");
            throw new FeatureControlException("Unexpected location accuracy state, UNKNOWN");
        }

        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("receiver is not registered yet");
        }
        clearLocationRestriction();

        if (state == LocationMode.NOT_IMPOSED) {
            LOGGER.debug("NOT_IMPOSED state, unregister receiver");
        } else {
            LOGGER.debug("expected state is {}", state.name());
            applyUserRestriction(state);
            receiverRegistrar.registerReceiver(context, receiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION),
                    Context.RECEIVER_EXPORTED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                switch (state) {
                    case GPS_ONLY, BATTERY_SAVING -> devicePolicyManager.setLocationEnabled(adminComponent, true);
                    case HIGH_ACCURACY -> {
                        devicePolicyManager.setLocationEnabled(adminComponent, true);
                        locationPolicyManager.verifyDefaultRequest();
                    }
                    case DISABLED -> devicePolicyManager.setLocationEnabled(adminComponent, false);
                }
            } else {
                setLocationModeSetting(state.getSecureSettings());
            }
        }
    }

    protected void applyUserRestriction(final LocationMode state) {
        LOGGER.debug("Applying user restriction");
        if (state == LocationMode.DISABLED) {
            devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_SHARE_LOCATION);
        }
    }

    @Override
    protected void changeFeatureState(final LocationMode state) throws FeatureControlException {
        try {
            applyMode(state);
        } catch (SecurityException e) {
            throw new FeatureControlException(e);
        }
    }

    protected void clearLocationRestriction() {
        devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_SHARE_LOCATION);
    }

    @Override
    public LocationMode currentFeatureState() throws FeatureControlException {
        return LocationMode.UNKNOWN;
    }

    @Override
    protected LocationMode desiredFeatureState() {
        return LocationMode.valueOf(settingsStorage.getValue(LOCATION_ACCURACY_KEY).asInteger().or(DEFAULT_STATE.getCode()));
    }

    protected void setLocationModeSetting(final String mode) {
        devicePolicyManager.setSecureSetting(adminComponent, Settings.Secure.LOCATION_MODE, mode);
    }
}
