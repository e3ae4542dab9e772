/*
 * Prefers a device ID read as UTF-8 text from a file under /sys/hardware_id. When that file is
 * missing, cannot be read or yields an empty string, it falls back to PhoneIdentifierProvider's
 * own fallback ID.
 */
package app.agent2;

import android.content.Context;

import com.google.inject.Inject;

import app.util2.StreamUtils;
import app.util2.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings;
import app.netinfo.ConnectivityState;
import app.permission.PermissionState;
import app.serialnumber.SerialNumberProvider;

public class FileHardwareIdProvider extends PhoneIdentifierProvider {
    private static final String HARDWARE_ID_PATH = "/sys/hardware_id";
    private static final String UUID_KEY = "uuid";
    private static final String ENCODING = "UTF-8";

    private static final Logger logger = LoggerFactory.getLogger(FileHardwareIdProvider.class);

    @Inject
    public FileHardwareIdProvider(
            Context context,
            ConnectivityState connectivityState,
            ConnectionSettings connectionSettings,
            PermissionState permissionState, SerialNumberProvider serialNumberProvider,
            CellularIdProvider2 cellularIdProvider,
            SimSlotSubscriptionProvider simSlotSubscriptionProvider) {
        super(context, connectivityState, connectionSettings, permissionState, serialNumberProvider, cellularIdProvider, simSlotSubscriptionProvider);
    }

    private static String readHardwareIdFile() {
        // The path is built from a directory and a child, so the file read is
        // /sys/hardware_id/uuid.
        File file = new File(HARDWARE_ID_PATH, UUID_KEY);
        try {
            if (file.exists()) {
                return StreamUtils.readAsString(new FileInputStream(file), ENCODING);
            }
        } catch (IOException e) {
            // An IOException, including FileNotFoundException when the file exists but cannot be
            // opened, is logged and turned into the empty result below.
            logger.error("Failed to read {}. Falling back to default device ID identification.", file, e);
        }
        return "";
    }

    @Override
    protected String getFallbackId() {
        String deviceId = readHardwareIdFile();
        // An empty result, whether from a missing file or a read failure, selects the parent's
        // fallback chain instead.
        return StringUtils.isNullOrEmpty(deviceId) ? super.getFallbackId() : deviceId;
    }
}
