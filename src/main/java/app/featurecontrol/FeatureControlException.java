/*
 * Failure type declared by RestrictionController, StringFeature and NativeAppRestrictionFeature;
 * each constructor passes message, cause or both straight to MobiControlException.
 */
package app.featurecontrol;

import net.quaritor.mobicontrol.MobiControlException;

public class FeatureControlException extends MobiControlException {

    public FeatureControlException(String message) {
        super(message);
    }

    public FeatureControlException(Throwable cause) {
        super(cause);
    }

    public FeatureControlException(String message, Throwable cause) {
        super(message, cause);
    }
}
