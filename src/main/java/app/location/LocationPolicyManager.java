/*
 * Makes sure device location is on for a high-accuracy request, even when an admin restriction on
 * location configuration would stop the user from changing it. On Android P and later,
 * verifyRequest records whether the no_config_location restriction applies, lifts it, and checks
 * settings. If the settings are already satisfied, applyConfigRestriction adds the restriction
 * back; otherwise the user is prompted through a pending action. The locationConfigDisabled flag
 * carries the pending restore across calls until a restore clears it.
 */
package app.location;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Build;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import com.google.android.gms.location.LocationRequest;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocationPolicyManager {
    private static final long LOCATION_INTERVAL_MS = 250;
    private static final long ZERO_INTERVAL_MS = 0;
    /**
     * Same value that Play Services uses for its high-accuracy priority.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final Logger LOG;

    private final ComponentName adminComponent;
    private final LocationRequestVerifier requestVerifier;
    private final PendingActionManager pendingActionManager;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * True while verifyRequest has lifted the restriction and it has not yet been restored. After
     * construction it is read and written only through the synchronized accessors.
     */
    private volatile AtomicBoolean locationConfigDisabled;

    static {
        Logger logger = LoggerFactory.getLogger(LocationPolicyManager.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        LOG = logger;
    }

    @Inject
    public LocationPolicyManager(@Admin ComponentName adminComponent, LocationRequestVerifier requestVerifier,
                                 PendingActionManager pendingActionManager, DevicePolicyManager devicePolicyManager) {
        Intrinsics.checkNotNullParameter(adminComponent, "adminComponent");
        Intrinsics.checkNotNullParameter(requestVerifier, "requestVerifier");
        Intrinsics.checkNotNullParameter(pendingActionManager, "pendingActionManager");
        Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
        this.adminComponent = adminComponent;
        this.requestVerifier = requestVerifier;
        this.pendingActionManager = pendingActionManager;
        this.devicePolicyManager = devicePolicyManager;
        this.locationConfigDisabled = new AtomicBoolean(false);
    }

    /**
     * If settings are satisfied, the restriction is restored. If not, it stays lifted and the user
     * is prompted, so the setting can be changed. The restore then waits for a later verifyRequest
     * whose check succeeds.
     */
    private static final void onVerifyResult(LocationPolicyManager locationPolicyManager, LocationRequest locationRequest,
                                             boolean isEnabled, Optional<Throwable> optional) {
        LOG.debug("verifyLocationRequest callback isEnabled: {}", Boolean.valueOf(isEnabled));
        if (isEnabled) {
            LOG.debug("Location Settings enabled already. isLocationConfigDisabled: {}",
                    Boolean.valueOf(locationPolicyManager.isLocationConfigDisabled()));
            locationPolicyManager.applyConfigRestriction();
            return;
        }
        LOG.debug("Prompting Location Settings.. isLocationConfigDisabled: {}",
                Boolean.valueOf(locationPolicyManager.isLocationConfigDisabled()));
        locationPolicyManager.requestVerifier.promptUser(locationRequest);
    }

    /**
     * Does nothing below Android P or when the flag is clear. After adding the restriction it
     * clears the flag, so a second call does not add it again.
     */
    public final void applyConfigRestriction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isLocationConfigDisabled()) {
            LOG.debug("Disallow location configuration");
            this.devicePolicyManager.addUserRestriction(this.adminComponent, "no_config_location");
            setLocationConfigDisabled(false);
        }
    }

    /**
     * High accuracy, one update every 250 ms, with no minimum displacement.
     */
    public final LocationRequest createRequest() {
        LOG.debug("Creating Location Request with PRIORITY_HIGH_ACCURACY");
        LocationRequest request = LocationRequest.create();
        Intrinsics.checkNotNullExpressionValue(request, "create(...)");
        request.setPriority(PRIORITY_HIGH_ACCURACY);
        request.setInterval(LOCATION_INTERVAL_MS);
        request.setSmallestDisplacement(0.0f);
        return request;
    }

    public final synchronized boolean isLocationConfigDisabled() {
        LOG.debug("get isLocationConfigDisabled {}", Boolean.valueOf(this.locationConfigDisabled.get()));
        return this.locationConfigDisabled.get();
    }

    /**
     * Worked sequence: the restriction is present, so the flag becomes true, the restriction is
     * cleared, the check fails and the user is prompted. On the next call the restriction is
     * absent but the flag is still true. That check succeeds, applyConfigRestriction adds the
     * restriction back and the flag is cleared.
     */
    public final void verifyRequest(LocationRequest locationRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The flag stays set while the restriction is lifted, until applyConfigRestriction restores it.
            boolean isConfigLocationDisabled = this.devicePolicyManager.getUserRestrictions(this.adminComponent)
                    .containsKey("no_config_location");
            LOG.debug("DISALLOW_CONFIG_LOCATION Device policy restriction found: {}",
                    Boolean.valueOf(isConfigLocationDisabled));
            // OR-ing with the current flag keeps an earlier lift pending; once the restriction has
            // been cleared, containsKey alone would read false.
            setLocationConfigDisabled(isConfigLocationDisabled || isLocationConfigDisabled());
            if (isLocationConfigDisabled()) {
                LOG.debug("Lift location configuration restriction temporarily");
                this.devicePolicyManager.clearUserRestriction(this.adminComponent, "no_config_location");
            }
        }
        // Below Android P only this settings check runs, and the restriction is never touched.
        this.requestVerifier.checkSettings(locationRequest, new VerificationCallback() {
            @Override
            public final void onResult(boolean success, Optional<Throwable> error) {
                LocationPolicyManager.onVerifyResult(LocationPolicyManager.this, locationRequest, success, error);
            }
        });
    }

    /**
     * Removes pending enable-location prompts but leaves the restriction and the flag unchanged.
     */
    public final void dismissEnableAction() {
        this.pendingActionManager.deletePendingActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION);
    }

    public final void verifyDefaultRequest() {
        verifyRequest(createRequest());
    }

    public final synchronized void setLocationConfigDisabled(boolean isDisabled) {
        LOG.debug("set isLocationConfigDisabled {}", Boolean.valueOf(isDisabled));
        this.locationConfigDisabled.set(isDisabled);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    private static void doNothing() {
    }
}
