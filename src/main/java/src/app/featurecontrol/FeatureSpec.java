package app.featurecontrol;

/**
 * Adds no members to RestrictionController2.
 */
public interface FeatureSpec extends RestrictionController2 {
}
