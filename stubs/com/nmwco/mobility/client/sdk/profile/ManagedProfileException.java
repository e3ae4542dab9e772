// Stand-in for the profile error of NetMotion's Mobility client SDK, which comes with NetMotion's VPN app.
package com.nmwco.mobility.client.sdk.profile;

public class ManagedProfileException extends Exception {

    public ManagedProfileException(String message) {
        super(message);
    }
}
