/*
 * Holds one session id string, set once at construction.
 */
package app.vpn;

public class VpnSessionId {

    private final String sessionId;

    public VpnSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
