/*
 * Shared-device feature for Zenvovo SSO that supplies its payload type and an authenticator
 * package name to BaseSharedDeviceFeature. On apply it also starts the authenticator lifecycle,
 * and on wipe it broadcasts a user logout, each only when the device manager supports state 2.
 */
package app.shareddevice;

import javax.inject.Inject;

import app.zenvovo.AuthenticatorLifecycle;
import app.zenvovo.AuthenticatorType;
import app.util2.PackageInspector;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import policy.feature.FeatureType;

@Subscriber
final public class ZenvovoSso extends BaseSharedDeviceFeature {

    private final FeatureType payloadType;
    private final AuthenticatorLifecycle connectionManager;
    private final String featureKey;

    @Inject
    public ZenvovoSso(FeatureReportService featureReportService,
                        ZenvovoSettings storage,
                        PackageInspector packageInfoRetriever,
                        MessageBus messageBus,
                        SharedDeviceManager sharedDeviceManager,
                        AuthenticatorLifecycle authenticatorConnectionManager) {
        super(
                featureReportService,
                storage,
                packageInfoRetriever,
                messageBus,
                sharedDeviceManager
        );
        this.connectionManager = authenticatorConnectionManager;
        this.payloadType = FeatureType.ZENVOVO_SSO;
        // The target package comes from AuthenticatorType for code 2, the same number checked
        // against isStateSupported below.
        this.featureKey = AuthenticatorType.Companion.getPackageName(2);
    }

    @Override
    public void apply() {
        // Base apply runs first, so the lifecycle is initialized only after the feature's own
        // setup.
        super.apply();
        if (this.getSharedDeviceManager().isStateSupported(2)) {
            this.connectionManager.initialize();
        }

    }

    @Override
    protected FeatureType getPayloadType() {
        return this.payloadType;
    }

    @Override
    protected String getTargetPackage() {
        return this.featureKey;
    }

    @Override
    public void wipe() {
        // The logout message also requires a logged-in shared user, and is sent before super.wipe.
        if (this.getSharedDeviceManager().isLoggedInAsSharedUser() && this.getSharedDeviceManager().isStateSupported(2)) {
            this.getMessageBus().sendMessage("net.quaritor.mobicontrol.multiuser.user_logout");
        }

        super.wipe();
    }
}
