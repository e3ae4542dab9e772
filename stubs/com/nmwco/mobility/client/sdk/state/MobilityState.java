// Stand-in for the connection states of NetMotion's Mobility client SDK, which comes with NetMotion's VPN app.
package com.nmwco.mobility.client.sdk.state;

public final class MobilityState {

    private MobilityState() {
    }

    public enum ConnectionState {
        DISCONNECTED
    }
}
