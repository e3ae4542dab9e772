/*
 * Samsung Knox variant of SettingsEncryptionPolicy that implements the two UI requirement hooks by
 * calling DeviceSecurityPolicy with the admin component. SettingsEncryptionPolicy calls these
 * hooks from prepareActions with the configured policy flags and from decryptIfNeeded with false.
 * Each hook returns true when the Knox call completes and false when Knox rejects it with a
 * SecurityException.
 */
package encryption;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import execution.Pipeline;
import installation.EventReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnoxEncryptionPolicy extends SettingsEncryptionPolicy {

    private static final Logger LOG = LoggerFactory.getLogger(KnoxEncryptionPolicy.class);

    private final ComponentName adminComponent;

    private final DeviceSecurityPolicy securityPolicy;

    @Inject
    public KnoxEncryptionPolicy(Context context, SdCardEncryptionApi encryptionState, EncryptionSettings2 internalStorage,
                                EncryptionSettings settings, EncryptionPolicyHandler policyEnforcer,
                                @Admin ComponentName adminComponent, Pipeline taskExecutor,
                                FeatureReportService reporter, EventReporter payloadReporter,
                                ApplicationStartManager startManager, DeviceSecurityPolicy securityPolicy) {
        super(context, encryptionState, internalStorage, settings, policyEnforcer, taskExecutor, reporter, payloadReporter, startManager);
        this.adminComponent = adminComponent;
        this.securityPolicy = securityPolicy;
    }


    @Override
    protected boolean setSdCardEncryption(boolean enabled) {
        // A false return makes SettingsEncryptionPolicy.prepareActions return false, so doEncrypt
        // reports FAILURE and skips its decryption steps. Only SecurityException is caught here;
        // other exceptions propagate to the caller.
        try {
            securityPolicy.setRequireStorageCardEncryption(adminComponent, enabled);
            return true;
        } catch (SecurityException e) {
            LOG.warn("security exception", e);
            return false;
        }
    }

    @Override
    protected boolean setDeviceEncryption(boolean enabled) {
        try {
            securityPolicy.setRequireDeviceEncryption(adminComponent, enabled);
            return true;
        } catch (SecurityException e) {
            LOG.warn("security exception", e);
            return false;
        }
    }
}
