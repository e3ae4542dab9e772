/*
 * Builds the platform intent that asks Android to provision a managed profile. The intent names
 * this app's device admin receiver and packs an affiliation id and a flag into the admin extras
 * bundle. Callers get null instead of an intent before Android O, or when the admin receiver class
 * cannot be loaded.
 */
package cope;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProvisioningIntentFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisioningIntentFactory.class);

    private static final String AFFILIATION_ID_KEY = "affiliation_id";
    private static final String COPE_FLAG_KEY = "IS_COPE";

    @TargetApi(Build.VERSION_CODES.O)
    Intent createProvisioningIntent(Context context, String affiliationId) {
        // Runtime guard that matches the @TargetApi(O) annotation: below O the method returns
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        try {
            // The receiver class is looked up by name; if it is absent, the catch logs the error
            // and the method falls through to null.
            Class<?> adminReceiverClass =
                    Class.forName("net.quaritor.mobicontrol.admin.DeviceAdminAdapter"); // NOSONAR
            ComponentName adminComponentName = new ComponentName(context, adminReceiverClass);

            Intent intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, adminComponentName);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponentName);
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_USER_CONSENT, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            PersistableBundle extras = new PersistableBundle();
            extras.putString(AFFILIATION_ID_KEY, affiliationId);
            extras.putBoolean(COPE_FLAG_KEY, true);
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras);

            return intent;
        } catch (ClassNotFoundException e) {
            LOGGER.error("Must have device admin", e);
        }

        return null;
    }
}
