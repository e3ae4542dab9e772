/*
 * Marker interface that gives the Wi-Fi changes RestrictionController2 its own Guice binding key.
 */
package wifi.restrictions;

import app.featurecontrol.RestrictionController2;

public interface WifiChangesRestriction extends RestrictionController2 {
}
