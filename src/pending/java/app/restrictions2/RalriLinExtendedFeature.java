/*
 * Decorates only the write path of RalriLinFeature. Reading, observing and the setFeatureState
 * logic stay in the parent, and the callback hears about a change only after both providers have
 * been switched.
 */
package app.restrictions2;

import app.location.AvailabilityCallback;

import android.content.Context;

import com.google.inject.Inject;

import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;

/**
 * Also passes every applied GPS state to {@link AvailabilityCallback}.
 */
public class RalriLinExtendedFeature extends RalriLinFeature {
    private final AvailabilityCallback controller;

    @Inject
    public RalriLinExtendedFeature(final Context context,
                                     final SettingsStorage settingsStorage,
                                     final TimedValueCache toaster,
                                     final AvailabilityCallback controller,
                                     final SettingsObserverRegistry observerRegistry) {
        super(context, settingsStorage, toaster, observerRegistry);
        this.controller = controller;
    }

    @Override
    protected void applyPreferenceState(final Context context, final boolean enabled) {
        // Calling super first means the callback is notified after the settings are written, and
        // it is skipped if the write throws. Because the parent's observer and setFeatureState
        // both call applyPreferenceState, their re-enables also reach the callback.
        super.applyPreferenceState(context, enabled);
        controller.onAvailabilityChanged(enabled);
    }
}
