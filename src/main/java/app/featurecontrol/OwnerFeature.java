/*
 * Marker subtype of RestrictionController2 that declares no members of its own.
 */
package app.featurecontrol;

public interface OwnerFeature extends RestrictionController2 { }
