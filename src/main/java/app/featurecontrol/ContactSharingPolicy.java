package app.featurecontrol;

// Marker interface for the bluetooth contact sharing policy
public interface ContactSharingPolicy extends RestrictionController2 {
}
