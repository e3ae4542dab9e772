package app.featurecontrol;

/**
 * Marker interface that adds no members to RestrictionController2.
 */
public interface RestrictionFeature extends RestrictionController2 {
}
