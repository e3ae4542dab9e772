/*
 * Manages NetMotion configurations through the mobility service bound by the parent: listing,
 * saving, removing and stopping them. Each call first obtains the service, which may block while
 * it binds. The disconnect listener given at construction serves twice, once as the parent's
 * state-change listener and once as the latch that stopProfile waits on. Stopping a connected
 * profile therefore blocks until that listener reports the disconnect, or until its wait returns
 * false.
 */
package app.vpn;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;
import com.nmwco.mobility.client.sdk.profile.ManagedProfile;
import com.nmwco.mobility.client.sdk.service.MobilityClientService;
import com.nmwco.mobility.client.sdk.service.MobilityServiceException;
import com.nmwco.mobility.client.sdk.state.MobilityState;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps NetMotion profile calls. Every MobilityServiceException is rethrown as VpnException.Profile with
 * the same message.
 */
public class NetMotionVpnManager extends MobilityServiceConnector {
    private static final Logger LOG = LoggerFactory.getLogger(NetMotionVpnManager.class);
    private final VpnDisconnectListener disconnectListener;

    @Inject
    public NetMotionVpnManager(Context context, MobilityClientService service, VpnDisconnectListener listener) {
        super(context, service, listener);
        disconnectListener = listener;
    }

    /**
     * Builds a one-line log description. The password is always written as asterisks and is never
     * read from the profile.
     */
    public static String describeProfile(final ManagedProfile profile) {
        return "ProfileName: " + profile.getProfileName()
                + " | ServerAddress: " + profile.getServerAddress()
                + " | UserName: " + profile.getUsername()
                + " | Password: ****"
                + " | Domain: " + profile.getDomain()
                + " | hasUserCertificatePayload: " + profile.hasUserCertificatePaylod()
                + " | hasCACertificatePayload: " + profile.hasCACertificatePayload()
                + " | DeviceName: " + profile.getDeviceName()
                + " | SuppressWarnings: " + profile.suppressWarnings()
                + " | DebugLogging: " + profile.getDebugLogging()
                + " | EapHostSuffix: " + profile.getEapHostSuffix()
                + " | EapValidate: " + profile.getEapValidate();
    }

    /**
     * A null list from the service becomes an empty list, so callers can iterate without a null
     * check.
     */
    public List<ManagedProfile> getConfigurations2() throws VpnException.Profile {
        try {
            List<ManagedProfile> profiles = getMobilityService().getConfigurations();
            if (profiles == null) {
                return Collections.emptyList();
            }
            return profiles;
        } catch (final MobilityServiceException e) {
            throw new VpnException.Profile(e.getMessage(), e);
        }
    }

    public boolean removeProfile(final ManagedProfile profile) throws VpnException.Profile {
        try {
            return getMobilityService().removeConfiguration(profile);
        } catch (final MobilityServiceException e) {
            throw new VpnException.Profile(e.getMessage(), e);
        }
    }

    public UUID saveProfile(final ManagedProfile managedProfile) throws VpnException.Profile {
        LOG.debug("managedProfile: {}", describeProfile(managedProfile));
        try {
            return getMobilityService().saveConfiguration(managedProfile);
        } catch (final MobilityServiceException e) {
            throw new VpnException.Profile(e.getMessage(), e);
        }
    }

    /**
     * Shares the monitor with getMobilityService, so while a stop waits for its disconnect, other
     * callers that need the service on another thread are held off too.
     */
    public synchronized void stopProfile(final ManagedProfile managedProfile) throws VpnException.Profile {
        try {
            final Bundle state = getMobilityService().getState();
            final MobilityState.ConnectionState connState = (MobilityState.ConnectionState) state.getSerializable("State");
            final UUID uuid = (UUID) state.getSerializable("Uuid");

            // do nothing if the targeted profile is not connected
            if (connState == MobilityState.ConnectionState.DISCONNECTED || !managedProfile.getProfileUuid().equals(uuid)) {
                return;
            }

            LOG.debug("stopping managedProfile: {}", managedProfile);
            // The latch is reset before the stop request, so a quickly reported disconnect is not
            // missed and an earlier stop's disconnect is not counted.
            disconnectListener.resetLatch();
            getMobilityService().stopConfiguration(managedProfile);

            // A false result from the wait is treated as a timeout and raised as an error.
            if (!disconnectListener.awaitDisconnect()) {
                throw new VpnException.Profile("Timed out while stopping configuration: " + managedProfile);
            }
        } catch (final MobilityServiceException e) {
            throw new VpnException.Profile(e.getMessage(), e);
        }
    }
}
