/*
 * Extends GoogleBackupToggleFeature so that registering its settings observer also starts polling
 * with a 500 ms delay. The wrapped ToggleableFeature and the other collaborators are passed
 * unchanged to the parent constructor.
 */
package app.restrictions2;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.TimedValueCache;
import app.featurecontrol.ToggleableFeature;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;

public class DeferredFeature extends GoogleBackupToggleFeature {

    private static final Logger LOG = LoggerFactory.getLogger(DeferredFeature.class);

    private static final int DELAY_MS = 500;

    @Inject
    public DeferredFeature(ToggleableFeature feature,
                           Context context,
                           SettingsStorage settingsStorage,
                           TimedValueCache timedValueCache,
                           SettingsObserverRegistry preferenceObserverRegistry) {

        super(feature, context, settingsStorage, timedValueCache, preferenceObserverRegistry);
    }

    @Override
    protected void registerPreferenceObserver() {
        LOG.debug("- begin");
        super.registerPreferenceObserver(); 
        super.startPolling(DELAY_MS);
    }
}
