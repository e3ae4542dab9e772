/*
 * Writes the messaging instance ID kept by FcmInstanceIdStorage under MsgServiceID; partial
 * snapshots exclude it.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.util2.KeyValueStore;
import app.util2.StringUtils;
import net.quaritor.mobicontrol.fcm.FcmInstanceIdStorage;

public class MessageServiceIdItem extends SnapshotItem {
    private static final String MSG_SERVICE_ID_KEY = "MsgServiceID";
    /**
     * Sentinel written as the string "-2" when no instance ID is stored.
     */
    private static final int NO_SERVICE_ID = -2;

    private final FcmInstanceIdStorage fcmTokenProvider;

    @Inject
    public MessageServiceIdItem(FcmInstanceIdStorage fcmTokenProvider) {
        this.fcmTokenProvider = fcmTokenProvider;
    }

    @Override
    public void add(KeyValueStore items) {
        String serviceId = fcmTokenProvider.getInstanceId().or(String.valueOf(NO_SERVICE_ID));

        // The "-2" fallback is never blank, so this check only drops a stored ID that is blank.
        if (!StringUtils.isBlank(serviceId)) {
            items.putString(MSG_SERVICE_ID_KEY, serviceId);
        }
    }

    @Override
    public String getName() {
        return MSG_SERVICE_ID_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
