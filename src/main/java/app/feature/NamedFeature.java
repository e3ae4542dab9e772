package app.feature;

/**
 * Like Feature, but each call names the item to apply or roll back.
 */
public interface NamedFeature extends Feature {
    /**
     * Applies feature.
     * @param name string with name of feature
     * @throws FeatureException on error
     */
    void applyNamed(String name) throws FeatureException;

    /**
     * Rollbacks feature.
     * @param name string with name of feature
     * @throws FeatureException on error
     */
    void rollbackNamed(String name) throws FeatureException;
}
