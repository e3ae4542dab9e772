package app.featurecontrol;

/**
 * Adds no members to RestrictionController3.
 */
public interface FeatureSpec extends RestrictionController3 {
}
