package app.featurecontrol;

/**
 * Adds no members to RestrictionController3; only the type differs.
 */
public interface SystemFeature extends RestrictionController3 { }
