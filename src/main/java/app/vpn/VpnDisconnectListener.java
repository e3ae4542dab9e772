/*
 * Lets a caller block until the VPN SDK reports a DISCONNECTED state. onStateUpdate counts down a
 * one-shot latch, and awaitDisconnect waits up to two seconds for it. resetLatch must come before
 * each new wait, because once the latch is counted down every later wait returns true at once.
 */
package app.vpn;

import android.os.Bundle;

import com.google.inject.Inject;
import com.nmwco.mobility.client.sdk.state.MobilityState;
import com.nmwco.mobility.client.sdk.state.MobilityStateChangeListener;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* Listens for disconnect by the VPN client. */
public class VpnDisconnectListener implements MobilityStateChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(VpnDisconnectListener.class);

    public static final int DISCONNECT_TIMEOUT_SECONDS = 2;

    private CountDownLatch disconnectLatch = new CountDownLatch(1);

    @Inject
    public VpnDisconnectListener() {
    }

    public void resetLatch() {
        this.disconnectLatch = new CountDownLatch(1);
    }

    public boolean awaitDisconnect() {
        try {
            boolean disconnected = disconnectLatch.await(DISCONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!disconnected) {
                LOG.info("timeout reached (there was no callback)");
            }
            return disconnected;
        } catch (InterruptedException ex) {
            LOG.error("Error while waiting for NetMotion VPN Disconnect event");
        }
        return false;
    }

    @Override
    public void onStateUpdate(Bundle bundle) {
        final MobilityState.ConnectionState connectionState =
                (MobilityState.ConnectionState) bundle.getSerializable("State");
        LOG.debug("connectionState: {} | profileName: {} | UUID: {}",
                connectionState, bundle.getString("Name"), (UUID)bundle.getSerializable("Uuid"));

        if (connectionState == MobilityState.ConnectionState.DISCONNECTED) {
            disconnectLatch.countDown();
        }
    }
}
