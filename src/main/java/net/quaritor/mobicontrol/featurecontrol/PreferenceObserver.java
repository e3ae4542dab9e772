/*
 * Watches settings content for a PreferenceFeature. On a change it did not cause itself, if the
 * feature is on while the preference is active, it turns the preference off and posts the
 * feature's toast message.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;
import android.database.ContentObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.TimedValueCache;
import app.util2.Preconditions2;

public class PreferenceObserver extends ContentObserver {

    private static final Logger LOGGER = LoggerFactory.getLogger(PreferenceObserver.class);

    private final PreferenceFeature feature;
    private final TimedValueCache toaster;

    protected PreferenceObserver(final PreferenceFeature feature, final TimedValueCache toaster) {
        // A null Handler means change notifications are not posted through any Handler.
        super(null);
        Preconditions2.checkNotNullWithMessage(feature, "preferenceFeature parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(toaster, "toaster parameter can't be null.");

        this.feature = feature;
        this.toaster = toaster;
    }

    @Override
    public void onChange(final boolean selfChange) {
        if(!selfChange){
            final Context context = feature.getContext();

            LOGGER.debug("Feature uri: {}, current state: {}", feature.getObservedUri(), feature.currentFeatureState());
            // Locks the feature itself, the same monitor used by its synchronized setFeatureState
            // and its polling task, so the check and the switch-off cannot interleave with a state
            // change.
            synchronized (feature) {
                if (feature.currentFeatureState() && feature.isPreferenceActive(context)) {
                    feature.applyPreferenceState(context, false);
                    LOGGER.debug("Disabling feature");
                    toaster.updateValue(feature.getToastMessage());
                }
            }
        }
    }
}
