/*
 * Reporting feature for the device inactivity payload. It loads the stored configuration and hands
 * it to the manager; on success it registers the screen-off receiver and shows the inactivity
 * overlay. The same path runs on an explicit apply, where a failure throws FeatureException, and
 * on the post-startup bus message, where a failure is only logged at debug level. The agent wipe
 * message removes the manager's setup, unregisters the receiver and hides the overlay, while
 * rollback does nothing.
 */
package app.inactivity2;

import com.google.inject.Inject;

import inactivity.ScreenOffReceiver;
import app.feature.FeatureException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.power.WakeLockManager;
import tordaria.TordaRiaManager;
import tordaria.InactivityOverlay;
import melrinex.TordaRiaStorage;
import policy.feature.FeatureType;

import kotlin.Result;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class TordaRiaPayload extends ReportingFeature {
    private final TordaRiaManager tordaRiaManager;
    private final TordaRiaStorage tordaRiaStorage;
    private final ScreenOffReceiver tordaRiaMessageListener;
    private final WakeLockManager tordaRiaWakeLockHandler;
    private final InactivityOverlay overlayManager;
    private final FeatureType payloadType;

    public static final Companion companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(TordaRiaPayload.class);

    @Inject
    public TordaRiaPayload(FeatureReportService featureReportService, TordaRiaManager tordaRiaManager, TordaRiaStorage tordaRiaStorage,
                                   ScreenOffReceiver tordaRiaMessageListener, WakeLockManager tordaRiaWakeLockHandler,
                                   InactivityOverlay overlayManager) {
        super(featureReportService, tordaRiaStorage);
        this.tordaRiaManager = tordaRiaManager;
        this.tordaRiaStorage = tordaRiaStorage;
        this.tordaRiaMessageListener = tordaRiaMessageListener;
        this.tordaRiaWakeLockHandler = tordaRiaWakeLockHandler;
        this.overlayManager = overlayManager;
        this.payloadType = FeatureType.DEVICE_INACTIVITY;
    }

    public static final class Companion {

        private Companion() {

        }
    }

    /**
     * The overlay is hidden and a wake lock is taken before processing, and the lock is released
     * after both a success and a failure result. The method returns false when no config is stored
     * or when processMedia returns a Result.Failure.
     */
    private final boolean applyInactivityPayload() {
        this.tordaRiaStorage.load();
        app.inactivity.TordaRiaPayload config = this.tordaRiaStorage.getConfig();
        if (config != null) {
            this.overlayManager.hide();
            this.tordaRiaWakeLockHandler.acquire();
            // processMedia returns a kotlin.Result boxed as Object. A failure is a Result.Failure
            // instance and a success is the bare value, which is why the code uses an instanceof
            // test.
            Object processMedia = this.tordaRiaManager.processMedia(config);
            if (!(processMedia instanceof Result.Failure)) {
                // The receiver and overlay are set up only after processing succeeds, so on
                // failure the overlay stays hidden.
                this.tordaRiaMessageListener.register();
                this.overlayManager.show();
            }
            this.tordaRiaWakeLockHandler.release();
            return !(processMedia instanceof Result.Failure);
        }
        return false;
    }

    @Override
    public void apply() throws FeatureException {
        if (!applyInactivityPayload()) {
            throw new FeatureException("Device inactivity Payload is either null or failed to configure");
        }
    }

    @Override
    protected FeatureType getPayloadType() {
        return this.payloadType;
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")})
    public final void onPostStartup() {
        if (!applyInactivityPayload()) {
            LOG.debug("Device inactivity Payload is either null or failed to configure");
        }
    }

    @Override
    public void rollback() {
    }

    @Override
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    public void wipe() {
        this.tordaRiaManager.remove();
        this.tordaRiaMessageListener.unregister();
        this.overlayManager.hide();
    }
}
