/*
 * Decides whether Azure SSO registration can proceed and offers helpers around the Microsoft
 * broker. registerIfReady checks, in order, device support, agent enrollment and Authenticator
 * installation, steering the optional activity when a check fails. The class also reads the
 * shared-device-mode restriction set for the Authenticator package and can broadcast a cancelled
 * interactive token result through the process-wide LocalBroadcaster.
 */
package app.sso;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import com.google.inject.Inject;
import com.microsoft.identity.common.PropertyBagUtil;
import com.microsoft.identity.common.internal.result.BrokerResultAdapterFactory;
import com.microsoft.identity.common.java.exception.ClientException;
import com.microsoft.identity.common.java.request.SdkType;
import com.microsoft.identity.common.java.util.ported.LocalBroadcaster;
import com.microsoft.identity.common.java.util.ported.PropertyBag;

import app.kickoff.EnrollmentStatus;
import app.util2.DeviceInfo2;
import app.util2.PackageHelper;
import app.util2.ValueLookup;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AzureSsoRegistrar {
    private final ComponentName admin;
    private final AzureAuthMessenger authResultHandler;
    private final DevicePolicyManager devicePolicyManager;
    private final ValueLookup deviceStorage;
    private final PackageHelper packageInfoRetriever;

    public static final Companion companion;
    /**
     * Package whose installation is checked and whose application restrictions are read.
     */
    private static final String authenticatorPackage = "com.azure.authenticator";
    private static final String previousFlowCancelledMessage = "Previous MSAL flow cancelled";
    private static final Logger logger = LoggerFactory.getLogger(AzureSsoRegistrar.class);

    @Inject
    public AzureSsoRegistrar(
            @Admin ComponentName admin,
            AzureAuthMessenger authenticationResultHandler,
            DevicePolicyManager devicePolicyManager,
            ValueLookup deviceStorageProvider,
            PackageHelper packageInfoRetriever
    ) {
        this.admin = admin;
        authResultHandler = authenticationResultHandler;
        this.devicePolicyManager = devicePolicyManager;
        deviceStorage = deviceStorageProvider;
        this.packageInfoRetriever = packageInfoRetriever;
    }

    /**
     * Returns true if the device is supported, the agent is enrolled and the Microsoft Authenticator
     * app is installed; otherwise lets [activity], if any, show or finish accordingly.
     */
    public final boolean registerIfReady(Activity activity) {
        // The checks are ordered; true comes only from the innermost branch, after support,
        // enrollment and installation all pass.
        if (!isUnsupportedDevice()) {
            if (!EnrollmentStatus.isEnrolled(deviceStorage)) {
                logger.error("The agent is not enrolled, displaying enrollment activity");
                // With a null activity the failure is only logged and false is returned.
                if (activity != null) {
                    // The enrollment screen is started before the current activity is finished, so
                    // the user lands there instead of on nothing.
                    authResultHandler.launchMainActivity(activity);
                    activity.finish();
                }
            } else {
                if (packageInfoRetriever.isInstalled(authenticatorPackage)) {
                    return true;
                }
                logger.error("The Microsoft Authenticator app is not installed");
                if (activity != null) {
                    // Unlike the other failures, the activity is left open while the message is
                    // shown.
                    authResultHandler.showAuthenticatorNotInstalled(activity);
                }
            }
        } else {
            logger.warn("The device is incompatible, aborting registration");
            if (activity != null) {
                activity.finish();
            }
        }

        return false;
    }

    /**
     * Always returns the singleton, so every caller broadcasts on the same instance.
     */
    public final LocalBroadcaster getLocalBroadcaster() {
        return LocalBroadcaster.INSTANCE;
    }

    /**
     * Devices below API level 23 (Marshmallow) count as unsupported.
     */
    public final boolean isUnsupportedDevice() {
        return DeviceInfo2.getSdkInt() < Build.VERSION_CODES.M;
    }

    public final boolean isSharedDeviceMode() {
        // Reads the restrictions the admin component has set for the Authenticator package;
        // Bundle.getBoolean yields false when the "sharedDeviceMode" key is absent.
        BaseBundle applicationRestrictions = this.devicePolicyManager.getApplicationRestrictions(this.admin, authenticatorPackage);
        return applicationRestrictions.getBoolean("sharedDeviceMode");
    }

    public final void broadcastCancelledResult() {
        // Converts a client exception into the MSAL broker error bundle format so that listeners
        // receive it in the shape of a normal broker error.
        Bundle errorBundle = BrokerResultAdapterFactory.getBrokerResultAdapter(SdkType.MSAL).bundleFromBaseException(new ClientException("Broker request cancelled", "Previous MSAL flow cancelled"), null);
        PropertyBag result = PropertyBagUtil.fromBundle(errorBundle);
        // Fixed request and result codes are added to the bag next to the error fields.
        result.put("com.microsoft.identity.client.request.code", 1003);
        result.put("com.microsoft.identity.client.result.code", 2001);
        // Delivers the bag to any receiver registered on the shared broadcaster under the
        // interactive token result name.
        getLocalBroadcaster().broadcast("return_broker_interactive_acquire_token_result", result);
    }

    public static final class Companion {
        private Companion() { }
    }

    static {
        companion = new Companion();
    }
}
