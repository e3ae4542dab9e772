package net.quaritor.mobicontrol.featurecontrol;

import android.database.ContentObserver;

import app.util2.Preconditions2;

public class PreferenceFeatureObserver extends ContentObserver {
    private final UriObserverFeature preferenceFeature;

    protected PreferenceFeatureObserver(final UriObserverFeature preferenceFeature) {
        super(null);
        Preconditions2.checkNotNullWithMessage(preferenceFeature, "preferenceFeature parameter can't be null.");
        this.preferenceFeature = preferenceFeature;
    }

    @Override
    public void onChange(final boolean selfChange) {
        if (!selfChange) {
            this.preferenceFeature.enforceState();
        }
    }
}
