/*
 * Marker interface that gives the Wi-Fi configuration RestrictionController2 its own Guice binding
 * key.
 */
package wifi.restrictions;

import app.featurecontrol.RestrictionController2;

public interface WifiConfigRestriction extends RestrictionController2 {

}
