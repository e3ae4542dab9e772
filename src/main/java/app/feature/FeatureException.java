package app.feature;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown to indicate feature that error occured during work with
 * feature (like applying, rollbacking, etc)
 */
public class FeatureException extends MobiControlException {

    /**
     * Stored as given by every constructor and may be null.
     */
    private final String featureName;

    /**
     * Instantiates a new feature exception.
     *
     * @param featureName
     *            name of feature where error occured
     */
    public FeatureException(final String featureName) {
        super();
        this.featureName = featureName;
    }

    /**
     * Accessor for name of feature.
     *
     * @return String with name of feature
     */
    public String getFeatureName() {
        return featureName;
    }

    public FeatureException(final String featureName, final String message) {
        super(message);
        this.featureName = featureName;
    }

    public FeatureException(final String featureName, final String message, final Throwable cause) {
        super(message, cause);
        this.featureName = featureName;
    }

    public FeatureException(final String featureName, final Throwable cause) {
        super(cause);
        this.featureName = featureName;
    }

}
