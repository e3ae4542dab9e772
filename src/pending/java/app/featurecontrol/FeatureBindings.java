package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

/**
 * Uninstantiable holder of static helpers that add groups of PolicySteps, unscoped, to a
 * multibinder the caller supplies. Callers choose which groups a module includes.
 */
final class FeatureBindings {

    private FeatureBindings() {
    }

    /**
     * Adds the factory-reset, microphone and OS-upgrade steps.
     */
    static void addSecurityBindings(final Multibinder<PolicyStep> multibinder) {
        multibinder.addBinding().to(FactoryResetFeature.class);
        multibinder.addBinding().to(DisableMicrophoneFeature.class);
        multibinder.addBinding().to(BlockOsUpgradeFeature.class);
    }

    /**
     * Adds the three quick-settings steps.
     */
    static void addQuickSettingBindings(Multibinder<PolicyStep> multibinder) {
        multibinder.addBinding().to(DisableQuickSettingsEditFeature.class);
        multibinder.addBinding().to(DisableQuickSettingTimeNotificationPolicy.class);
        multibinder.addBinding().to(DisableQuickSettingBatteryNotificationFeature.class);
    }
}
