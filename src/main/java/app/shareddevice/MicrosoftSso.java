/*
 * Shared-device feature for Microsoft SSO that plugs its payload type and the Azure authenticator
 * package name into BaseSharedDeviceFeature, and extends wiping with a logout broadcast.
 */
package app.shareddevice;

import javax.inject.Inject;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.util2.PackageInspector;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import policy.feature.FeatureType;

@Subscriber
final public class MicrosoftSso extends BaseSharedDeviceFeature {
    private final FeatureType payloadType;
    private final String authenticatorPackage;

    @Override
    protected FeatureType getPayloadType() {
        return this.payloadType;
    }

    @Override
    protected String getTargetPackage() {
        return this.authenticatorPackage;
    }

    @Override
    public void wipe() {
        // The azure_logout message goes out only while a shared user is logged in and the device
        // manager supports state 1, and it is sent before the base wipe runs, so it precedes
        // whatever the base wipe does.
        if (this.getSharedDeviceManager().isLoggedInAsSharedUser() && this.getSharedDeviceManager().isStateSupported(1)) {
            this.getMessageBus().sendMessage("net.quaritor.mobicontrol.multiuser.azure_logout");
        }

        super.wipe();
    }

    @Inject
    public MicrosoftSso(FeatureReportService featureReportService,
                        MicrosoftSettings storage,
                        PackageInspector packageInfoRetriever,
                        MessageBus messageBus,
                        SharedDeviceManager sharedDeviceManager) {
        super(featureReportService, storage, packageInfoRetriever, messageBus, sharedDeviceManager);
        this.payloadType = FeatureType.MICROSOFT_SSO;
        // This package name is what getTargetPackage reports to the base class.
        this.authenticatorPackage = "com.azure.authenticator";
    }
}
