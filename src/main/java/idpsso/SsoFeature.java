/*
 * Starts or stops the IdpSsoServer according to whether the server reports SSO as enabled, and
 * clears SsoStorage on wipe. apply(), the post-startup event and the screen-on event all run
 * startIfConfigValid. Only apply lets the FeatureException escape; the event handlers log it at
 * debug level and carry on. The agent-wipe event runs reset, which clears storage before stopping
 * the server. Both synchronized methods lock this instance, so a check-and-start, a stop after a
 * failed check and a wipe never interleave.
 */
package idpsso;

import app.feature.FeatureException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import policy.feature.FeatureType;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class SsoFeature extends ReportingFeature {
    public static final Companion COMPANION = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(SsoFeature.class);
    private final IdpSsoServer server;
    private final SsoStorage storage;
    /**
     * Fixed at FeatureType.SSO in the constructor and returned by getPayloadType.
     */
    private final FeatureType payloadType;

    @Inject
    public SsoFeature(IdpSsoServer idpSsoServer, SsoStorage idpSsoStorage, FeatureReportService featureReportService) {
        // The same SsoStorage goes to ReportingFeature and is also kept here for reset.
        super(featureReportService, idpSsoStorage);
        server = idpSsoServer;
        storage = idpSsoStorage;
        payloadType = FeatureType.SSO;
    }

    private void applyConfiguration() throws FeatureException {
        startIfConfigValid();
    }

    private synchronized void reset() {
        storage.clearAll();
        server.stop();
    }

    private synchronized void startIfConfigValid() throws FeatureException {
        if (!server.isSsoEnabled()) {
            LOG.debug("Invalid Idp SSO configuration");
            // Stops before throwing, so a failed check on any path, including a screen-on event,
            // ends with a stop request and not only an error.
            server.stop();
            throw new FeatureException("SSO", "SSO configuration is invalid");
        }
        LOG.debug("Valid Idp SSO configuration, starting the server...");
        server.start();
    }

    @Override
    public void apply() throws FeatureException {
        applyConfiguration();
    }

    @Override
    protected FeatureType getPayloadType() {
        return payloadType;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public final void onPostStartup() {
        // Event handlers cannot pass the exception on, so a disabled configuration here only
        // leaves a debug line and the stopped server.
        try {
            startIfConfigValid();
        } catch (FeatureException e) {
            LOG.debug("Invalid IDP SSO configuration. Event: Post startup");
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON"))
    public final void onScreenOn() {
        try {
            startIfConfigValid();
        } catch (FeatureException e) {
            LOG.debug("Invalid IDP SSO configuration. Event: Screen on");
        }
    }

    /**
     * Empty, so a failed apply leaves the server in whatever state startIfConfigValid put it.
     */
    @Override
    public void rollback() {
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        reset();
    }

    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
