/*
 * Marker interface over RestrictionController2 with no members of its own; SamsungAirplaneModule
 * binds it.
 */
package app.featurecontrol;

public interface AirplaneModeControl extends RestrictionController2 {
}
