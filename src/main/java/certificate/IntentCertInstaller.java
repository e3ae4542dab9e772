/*
 * Hands certificate installation to an activity in this app instead of installing directly.
 * install ignores the alias, bytes, type and password, starts the activity and returns UNDEFINED,
 * because the outcome is not known when the call returns. hasKeyPair and remove always return
 * false.
 */
package certificate;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;

/**
 * Certificate installer that hands the installation over to a system activity.
 */
public class IntentCertInstaller implements VendorCertificateManager {

    private static final Logger LOG = LoggerFactory.getLogger(IntentCertInstaller.class);
    private final Context context;

    @Inject
    public IntentCertInstaller(Context context) {
        this.context = context;
    }

    @Override
    public ApplyResult install(final String alias, final byte[] cert, final CertificateType certType, final String password) {
        return launchInstallActivity();
    }

    private ApplyResult launchInstallActivity() {
        LOG.debug("Starting system activity to install certificate");

        final Intent activityIntent = new Intent("net.quaritor.mobicontrol.CERTIFICATE_INSTALL");
        activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is required to start an activity from a non-activity Context, and CLEAR_TASK
        // clears any existing task for it first.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Restricting the intent to this app's package keeps other apps from handling the action.
        activityIntent.setPackage(context.getPackageName());

        context.startActivity(activityIntent);

        return ApplyResult.UNDEFINED;
    }

    @Override
    public boolean hasKeyPair(String alias) {
        // Always false, so MasterCertificateInstaller.isMasterCertificateMissing always reports
        // missing when this class is bound.
        return false;
    }

    @Override
    public boolean remove(String alias, boolean isCA) {
        return false;
    }
}
