/*
 * Placeholder feature for generic mode: apply and wipe always throw a FeatureException, while
 * rollback does nothing.
 */
package app.timesync;

import app.feature.Feature;
import app.feature.FeatureException;

public class UnsupportedTimeSync implements Feature {
    @Override
    public void apply() throws FeatureException {
        throw new FeatureException("Time synchronization is not supported in generic mode");
    }

    @Override
    public void rollback() throws FeatureException {

    }

    @Override
    public void wipe() throws FeatureException {
        throw new FeatureException("Time synchronization is not supported in generic mode");
    }
}
