/*
 * Exception that carries the name of the feature that cannot be supported, alongside a message.
 */
package app.feature;

import net.quaritor.mobicontrol.MobiControlException;

public final class FeatureNotSupportedException extends MobiControlException {

    private final String featureName;

    public FeatureNotSupportedException(String featureName, String message) {
        super(message);
        this.featureName = featureName;
    }

    public final String getFeatureName() {
        return this.featureName;
    }
}
