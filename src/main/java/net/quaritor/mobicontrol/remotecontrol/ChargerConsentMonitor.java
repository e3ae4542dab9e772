/*
 * Decides whether consent may be bypassed from a stored setting and the battery state. While
 * monitoring is on, it listens on the message bus for two unplug actions. When one arrives and the
 * device no longer reads as plugged in, it sends a stop message for the session. The receiver is
 * an inner class, so it shares the outer object's BatteryInfo and bus. The listener is only
 * removed when stopMonitoring follows startMonitoring, but shouldBypassConsent works whether or
 * not monitoring is on.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.BatteryInfo;
import app.broadcast.AbstractIntentReceiver;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides whether user consent may be bypassed while the device is plugged in,
 * and stops the remote control session once the device gets unplugged.
 */
public class ChargerConsentMonitor {

    private static final SettingsKey BYPASS_CONSENT_SETTING = SettingsKey.create("RemoteControl", "BypassConsentWhilePlugged");
    private static final String[] PLUG_ACTIONS = new String[]{
            "net.quaritor.mobicontrol.CHARGER_UNPLUGGED",
            "net.quaritor.mobicontrol.USB_UNPLUGGED"
    };
    private static final Logger LOG = LoggerFactory.getLogger(ChargerConsentMonitor.class);
    private final SettingsStorage settingsStore;
    private final MessageBus broadcastRegistry;
    private final Context context;
    private final BatteryInfo consentPolicy;
    /**
     * Absent until startMonitoring runs; it keeps the registered receiver so stopMonitoring can
     * unregister that same instance.
     */
    private Optional<PlugStateReceiver> plugReceiver = Optional.absent();

    @Inject
    public ChargerConsentMonitor(SettingsStorage mcSettingsStorage, MessageBus mcMessages, Context mcContext, BatteryInfo batteryInfo) {
        this.settingsStore = mcSettingsStorage;
        this.broadcastRegistry = mcMessages;
        this.context = mcContext;
        this.consentPolicy = batteryInfo;
    }


    private boolean isDevicePluggedIn() {
        // Both must hold, so a battery that reports unhealthy counts as unplugged: no bypass is
        // allowed, and an unplug broadcast sends the stop message.
        return consentPolicy.isHealthy() && consentPolicy.isPlugged();
    }

    private boolean isBypassEnabled() {
        // When the stored value yields no boolean, false is used, so bypass stays off unless the
        // setting is true.
        return settingsStore.getValue(BYPASS_CONSENT_SETTING).getBoolean().or(Boolean.FALSE);
    }


    void startMonitoring() {
        LOG.debug("start monitoring battery plug state in state change");

        this.plugReceiver = Optional.of(new PlugStateReceiver());
        broadcastRegistry.registerListener(PLUG_ACTIONS, plugReceiver.get());
    }


    void stopMonitoring() {
        LOG.debug("stop monitoring battery plug state in state change");
        // Without an earlier start, or on a second call, nothing is unregistered.
        if (this.plugReceiver.isPresent()) {
            broadcastRegistry.unregisterListener(PLUG_ACTIONS, plugReceiver.get());
            this.plugReceiver = Optional.absent();
        }
    }


    boolean shouldBypassConsent() {
        // The setting is read first; because of the short-circuit && the battery is only queried
        // when bypass is enabled.
        boolean bypass = isBypassEnabled();
        if (bypass && isDevicePluggedIn()) {
            LOG.debug("Bypass user consent is set and the device is plugged in");
            return true;
        }
        return false;
    }

    private class PlugStateReceiver extends AbstractIntentReceiver {
        PlugStateReceiver() {
            super(context);
        }

        @Override
        protected void handleIntent(final Context context, final Intent broadcastIntent) {
            LOG.debug("battery plug state changed; broadcastIntent: {}", broadcastIntent);

            // The intent's action and extras are not inspected: any registered action triggers a
            // fresh battery check, and nothing is sent if the device still reads as plugged in.
            if (!isDevicePluggedIn()) {
                LOG.debug("device is no longer plugged in; stopping RC session");
                broadcastRegistry.sendMessage(Message2.create("RcRv", "RcRvStopped"));
            }
        }
    }
}
