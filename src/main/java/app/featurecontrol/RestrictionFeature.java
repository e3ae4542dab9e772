package app.featurecontrol;

/**
 * Marker interface that adds no members to RestrictionController3.
 */
public interface RestrictionFeature extends RestrictionController3 {
}
