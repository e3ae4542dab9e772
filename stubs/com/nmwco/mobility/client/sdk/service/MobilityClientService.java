// Stand-in for the service client of NetMotion's Mobility client SDK, which comes with NetMotion's VPN app: no Mobility service is here, so it never binds.
package com.nmwco.mobility.client.sdk.service;

import android.content.Context;
import android.os.Bundle;

import com.nmwco.mobility.client.sdk.profile.ManagedProfile;
import com.nmwco.mobility.client.sdk.state.MobilityStateChangeListener;

import java.util.List;
import java.util.UUID;

public class MobilityClientService {

    public interface MobilityServiceListener {
        void onMobilityServiceBound();

        void onMobilityServiceDisconnected();
    }

    public void bindService(Context context, MobilityServiceListener listener) {
    }

    public boolean isServiceBound() {
        return false;
    }

    public void setMobilityStateChangeListener(MobilityStateChangeListener listener) throws MobilityServiceException {
        throw notBound();
    }

    public List<ManagedProfile> getConfigurations() throws MobilityServiceException {
        throw notBound();
    }

    public UUID saveConfiguration(ManagedProfile profile) throws MobilityServiceException {
        throw notBound();
    }

    public boolean removeConfiguration(ManagedProfile profile) throws MobilityServiceException {
        throw notBound();
    }

    public Bundle getState() throws MobilityServiceException {
        throw notBound();
    }

    public void stopConfiguration(ManagedProfile profile) throws MobilityServiceException {
        throw notBound();
    }

    private static MobilityServiceException notBound() {
        return new MobilityServiceException("Mobility service is not bound");
    }
}
