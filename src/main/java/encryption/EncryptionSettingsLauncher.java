/*
 * Opens a system screen where the user carries out the encryption change. Only an encrypt request
 * for internal memory uses the start-encryption action; every other case, such as external
 * encryption or any decryption, opens the general security settings.
 */
package encryption;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.StorageType;

public class EncryptionSettingsLauncher {

    private static final String ENCRYPTION_ACTION = "android.app.action.START_ENCRYPTION";

    private final Context context;

    @Inject
    public EncryptionSettingsLauncher(Context context) {
        this.context = context;
    }

    public void launchEncryptionSettings(boolean isEncrypt, net.quaritor.mobicontrol.appcontrol.StorageType storageType) {
        Intent intent;

        if (isEncrypt && net.quaritor.mobicontrol.appcontrol.StorageType.INTERNAL_MEMORY.equals(storageType)) {
            intent = new Intent(ENCRYPTION_ACTION);
        } else {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }

        // NEW_TASK is needed to start an activity from a non-activity Context; setFlags replaces
        // any earlier flags before the other two are added.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        context.startActivity(intent);
    }
}
