/*
 * Sends enrollment result and unenrollment broadcasts for the enrollment flow driven by
 * RenmeVelReceiver. Each send reads the app secret from RenmeVelSettings and does nothing when
 * none is stored, so the secret must be saved before any broadcast can go out. Every intent
 * carries the secret and a device identifier, and enrollment results add a boolean result plus, on
 * failure, an optional reason.
 */
package renmevel;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.CellularIdProvider;
import app.util2.StringUtils;

public class RenmeVelBroadcaster {

    private static final String EXTRA_FAILURE_REASON = "com.sec.enterprise.knox.intent.extra.FAILURE_REASON";
    private static final String EXTRA_RESULT = "com.sec.enterprise.knox.intent.extra.RESULT";
    private static final String EXTRA_DEVICE_ID = "com.sec.enterprise.knox.intent.extra.DEVICE_ID";
    private final RenmeVelSettings secretStorage;
    private final CellularIdProvider deviceIdSource;
    private final Context context;

    @Inject
    public RenmeVelBroadcaster(Context context, CellularIdProvider deviceIdSource, RenmeVelSettings secretStorage) {
        this.secretStorage = secretStorage;
        this.deviceIdSource = deviceIdSource;
        this.context = context;
    }

    /**
     * The device id extra is filled from the cellular provider's network operator value, not from
     * a hardware identifier.
     */
    private String getDeviceId() {
        return this.deviceIdSource.getNetworkOperatorOrUnavailable();
    }

    void sendEnrollFailure(String failureReason) {
        Optional<String> secret = this.secretStorage.getSecret();
        if (secret.isPresent()) {
            Intent intent = new Intent(RenmeVelReceiver.ACTION_ENROLL);
            intent.putExtra("com.sec.enterprise.knox.intent.extra.APP_SECRET", secret.get());
            intent.putExtra("com.sec.enterprise.knox.intent.extra.DEVICE_ID", getDeviceId());
            intent.putExtra("com.sec.enterprise.knox.intent.extra.RESULT", false);
            // A null or empty reason leaves the extra out entirely instead of sending a blank
            // string.
            if (!StringUtils.isNullOrEmpty(failureReason)) {
                intent.putExtra("com.sec.enterprise.knox.intent.extra.FAILURE_REASON", failureReason);
            }
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * Same intent as the failure case, but with the result set to true and no reason extra.
     */
    void sendEnrollSuccess() {
        Optional<String> secret = this.secretStorage.getSecret();
        if (secret.isPresent()) {
            Intent intent = new Intent(RenmeVelReceiver.ACTION_ENROLL);
            intent.putExtra("com.sec.enterprise.knox.intent.extra.APP_SECRET", secret.get());
            intent.putExtra("com.sec.enterprise.knox.intent.extra.DEVICE_ID", getDeviceId());
            intent.putExtra("com.sec.enterprise.knox.intent.extra.RESULT", true);
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * Uses the unenroll action and carries no result extra; callers must invoke it before clearing
     * the secret.
     */
    void sendUnenroll() {
        Optional<String> secret = this.secretStorage.getSecret();
        if (secret.isPresent()) {
            Intent intent = new Intent(RenmeVelReceiver.ACTION_UNENROLL);
            intent.putExtra("com.sec.enterprise.knox.intent.extra.APP_SECRET", secret.get());
            intent.putExtra("com.sec.enterprise.knox.intent.extra.DEVICE_ID", getDeviceId());
            this.context.sendBroadcast(intent);
        }
    }
}
