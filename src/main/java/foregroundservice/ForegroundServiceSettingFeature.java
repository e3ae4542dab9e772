/*
 * Applies the stored foreground service setting to the controller when the message bus sends
 * post-startup or feature apply messages. Rollback disables the service, and an agent wipe also
 * deletes the command setting first. The value comes from ForegroundServiceSettingStore, so a DFC
 * value wins over a command value.
 */
package foregroundservice;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Foreground service enable/disable feature to toggle the agent foreground service based on a
 * command (message) or DFC.
 */
@Subscriber
public class ForegroundServiceSettingFeature extends UnsupportedForegroundServiceFeature {

    private final ForegroundServiceController controller;

    private final ForegroundServiceSettingStore featureSettings;

    @Inject
    ForegroundServiceSettingFeature(ForegroundServiceController controller, final ForegroundServiceSettingStore featureSettings) {
        this.controller = controller;
        this.featureSettings = featureSettings;
    }

    /**
     * Same true-to-enable and false-to-disable mapping as the feature base class, used by apply
     * and rollback.
     */
    private void applyEnabled(final boolean enabled) {
        if (enabled) {
            controller.enable();
        } else {
            controller.disable();
        }
    }

    @Override
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature")})
    public void apply() {
        final Optional<Boolean> optionalEnabled = featureSettings.getEnabledSetting();
        // With neither a DFC nor a command value stored, nothing is called and the controller
        // keeps its current state.
        if (optionalEnabled.isPresent()) {
            applyEnabled(optionalEnabled.get());
        }
    }

    @Override
    @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    public void rollback() {
        // Always disables, whatever the stored setting says.
        applyEnabled(false);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() {
        // The command value is deleted before the rollback; a DFC value stays stored, so a later
        // apply can turn the service back on.
        featureSettings.clearCommandSetting();
        rollback();
    }
}
