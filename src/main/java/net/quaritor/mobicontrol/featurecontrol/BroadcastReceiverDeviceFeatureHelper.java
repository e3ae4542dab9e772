package net.quaritor.mobicontrol.featurecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.FeatureControlException;

public class BroadcastReceiverDeviceFeatureHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(BroadcastReceiverDeviceFeatureHelper.class);

    private String featureName;
    private DeviceFeature<?> deviceFeature;
    private final BroadcastReceiverRegistrar receiverRegistrar;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiverWrapper() {

        @Override
        public void onProcess(final Context context, final Intent intent) {
            reapplyFeature();
        }
    };

    @Inject
    public BroadcastReceiverDeviceFeatureHelper(final BroadcastReceiverRegistrar receiverRegistrar) {
        this.receiverRegistrar = receiverRegistrar;
        this.registered = false;
    }

    private void checkDeviceFeatureSet() {
        if (deviceFeature == null) {
            LOGGER.error("setDeviceFeature() not called on BroadcastReceiverDeviceFeatureHelper");
            throw new IllegalStateException("setDeviceFeature() not called on BroadcastReceiverDeviceFeatureHelper");
        }
    }

    protected final boolean isRegistered() {
        return registered;
    }

    void reapplyFeature() {
        try {
            checkDeviceFeatureSet();
            deviceFeature.apply();
        }
        catch(FeatureControlException e) {
            LOGGER.error("Failed to re-apply feature '{}'", featureName, e);
        }
    }

    public void register(final String action) {
        checkDeviceFeatureSet();
        if (!registered) {
            receiverRegistrar.registerForActions(receiver, action);
            registered = true;
        }
    }

    void setDeviceFeature(final DeviceFeature<?> deviceFeature) {
        this.deviceFeature = deviceFeature;
    }

    void setFeatureName(final String featureName) {
        this.featureName = featureName;
    }

    public void unregister() {
        if (registered) {
            checkDeviceFeatureSet();
            receiverRegistrar.unregister();
            registered = false;
        }
    }
}
