/*
 * Failure to produce a menu icon, with or without an underlying cause.
 */
package lockdown.menu;

import net.quaritor.mobicontrol.MobiControlException;

public class MenuIconException extends MobiControlException {
    public MenuIconException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
    public MenuIconException(String detailMessage) {
        super(detailMessage);
    }
}
