// Stand-in for the error of NetMotion's Mobility client SDK, which comes with NetMotion's VPN app.
package com.nmwco.mobility.client.sdk.service;

public class MobilityServiceException extends Exception {

    public MobilityServiceException(String message) {
        super(message);
    }
}
