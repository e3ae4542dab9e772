/*
 * Checked error for network queries, built from a message or a wrapped cause. The stats readers
 * throw it when their fallback query is refused.
 */
package app.netinfo;

import net.quaritor.mobicontrol.MobiControlException;

public class NetworkInfoException extends MobiControlException {

    private static final long serialVersionUID = 1L;

    public NetworkInfoException(String message) {
        super(message);
    }

    public NetworkInfoException(Exception exception) {
        super(exception);
    }
}
