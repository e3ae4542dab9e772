package app.alerts2;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * AlertSource - provides the value of an alert as a String.
 */
public interface AlertSource {

    /**
     * Returns the value of this alert.
     * @return the alert value
     * @throws MobiControlException if the value cannot be produced
     */
    String getAlertValue() throws MobiControlException;
}
