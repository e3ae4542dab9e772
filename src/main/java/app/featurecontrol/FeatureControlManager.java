/*
 * Holds a fixed list of three PolicySetting objects and exposes them through DeviceFeatureManager
 * getter and setter pairs keyed by PolicyParam. The constructor builds each policy and resets it.
 * Each setter finds the policy whose getParam matches, logs the change and calls setEnabled. Each
 * getter reports isConfigured, or true when no policy matches. A setter whose param no list entry
 * reports takes the not-supported path instead of failing.
 */
package app.featurecontrol;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.broadcast.ReceiverRegistrar;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.messagebus.MessageBus;
import app.resources.CoreStrings;
import comm.messages.LogEventType;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmBluetoothPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmWiFiPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.MarketPolicy;
import policy3.PolicyParam;
import policy3.PolicySetting;
import wifi.WifiController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureControlManager implements DeviceFeatureManager {
    private static final Logger logger = LoggerFactory.getLogger(FeatureControlManager.class);

    /**
     * Filled only in the constructor. findPolicy scans it in insertion order, so the first entry
     * with a given param wins.
     */
    private final List<PolicySetting> policies = new ArrayList<PolicySetting>();

    private final Context context;
    private final MessageBus messageSender;

    @Inject
    public FeatureControlManager(Context context, Handler handler, MessageBus messageSender, TimedValueCache cache, WifiController wifiController, ReceiverRegistrar receiverRegistrar) {
        this.context = context;
        this.messageSender = messageSender;

        policies.add(new MarketPolicy(context));
        policies.add(new EnterpriseMdmBluetoothPolicy(context, handler, cache, receiverRegistrar));
        policies.add(new EnterpriseMdmWiFiPolicy(context, handler, cache, wifiController,receiverRegistrar));

        // Each policy is reset once at construction, before any setter can run.
        for (PolicySetting policy : policies) {
            policy.reset();
        }
    }

    /**
     * When no policy matches, logs an error and returns without throwing. A FEATURE_NOT_SUPPORTED
     * message with the localized feature name goes to the message bus only when enabled is false.
     * Enabling an unsupported feature therefore leaves only the log line.
     */
    private void setFeatureEnabled(boolean enabled, PolicyParam param) throws FeatureControlException {
        PolicySetting policy = findPolicy(param);
        if (policy == null) {
            logger.error("[{}] - feature not supported", getFeatureName(param));
            if (!enabled) {
                messageSender.sendMessage(DsMessage.create(context.getString(CoreStrings.featureNotSupported, getFeatureName(param)), LogEventType.FEATURE_NOT_SUPPORTED));
            }
            return;
        }

        logger.info("[{}] - enabled={}", getFeatureName(param), enabled);
        policy.setEnabled(enabled);
    }

    /**
     * Maps a param to a localized display name for logs and messages. Any param outside the five
     * cases gets the generic otherFeature string.
     */
    private String getFeatureName(PolicyParam param) {
        switch (param) {
            case POLICY_PARAM_MICROPHONE:
                return context.getString(CoreStrings.microphone);

            case POLICY_PARAM_ANDROID_MARKET:
                return context.getString(CoreStrings.androidMarket);

            case POLICY_PARAM_BLUETOOTH:
                return context.getString(CoreStrings.bluetooth);

            case POLICY_PARAM_WIFI:
                return context.getString(CoreStrings.wifi);

            case POLICY_PARAM_ROAMING_MOBILE_PUSH:
                return context.getString(CoreStrings.roamingMobilePush);

            default:
                return context.getString(CoreStrings.otherFeature);
        }
    }

    @Override
    public boolean isAvailable() {
        // A missing policy counts as true, so a feature with no backing policy reads as available.
        PolicySetting policy = findPolicy(PolicyParam.POLICY_PARAM_MICROPHONE);
        return policy == null || policy.isConfigured();
    }

    @Override
    public void setAvailable(boolean isAvailable) throws FeatureControlException {
        // The entry is registered before applying, so it is recorded even if setFeatureEnabled
        // throws.
        LogRegistry.register(new LogEntry("DisableMicrophone", isAvailable));
        setFeatureEnabled(isAvailable, PolicyParam.POLICY_PARAM_MICROPHONE);
    }

    @Override
    public boolean isAllowed() {
        PolicySetting policy = findPolicy(PolicyParam.POLICY_PARAM_WIFI);
        return policy == null || policy.isConfigured();
    }

    @Override
    public boolean isBlocked() {
        PolicySetting policy = findPolicy(PolicyParam.POLICY_PARAM_ROAMING_MOBILE_PUSH);
        return policy == null || policy.isConfigured();
    }

    @Override
    public boolean isRestricted() {
        PolicySetting policy = findPolicy(PolicyParam.POLICY_PARAM_BLUETOOTH);
        return policy == null || policy.isConfigured();
    }

    @Override
    public void setAllowed(boolean isAllowed) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableWifi", isAllowed));
        setFeatureEnabled(isAllowed, PolicyParam.POLICY_PARAM_WIFI);
    }

    @Override
    public void setBlocked(boolean isBlocked) throws FeatureControlException {
        // Unlike the other setters, records no LogRegistry entry.
        setFeatureEnabled(isBlocked, PolicyParam.POLICY_PARAM_ROAMING_MOBILE_PUSH);
    }

    @Override
    public void setRestricted(boolean isRestricted) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableBluetooth", isRestricted));
        setFeatureEnabled(isRestricted, PolicyParam.POLICY_PARAM_BLUETOOTH);
    }

    /**
     * Linear scan that returns null when nothing matches. setFeatureEnabled and the getters treat
     * null as unsupported.
     */
    public PolicySetting findPolicy(PolicyParam param) {
        for (PolicySetting policy : policies) {
            if (policy.getParam() == param) {
                return policy;
            }
        }

        return null;
    }
}
