/*
 * Checked failure from Wi-Fi rule handling that wraps the underlying runtime error with a message.
 */
package wifi.access;

import net.quaritor.mobicontrol.MobiControlException;

public class WifiAccessRuleException extends MobiControlException {
    public WifiAccessRuleException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
