/*
 * Storage info whose fallback external-storage figures come from the device inventory of
 * EnterpriseDeviceManager rather than the file system; path and StatFs handling are inherited.
 */
package app.agent2;

import android.content.Context;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.deviceinfo.DeviceInventory;

import app.storage2.PathProvider;

public class SamsungStorageInfo extends MemoryStorageInfoProvider {

    private final Context context;

    @Inject
    public SamsungStorageInfo(PathProvider pathProvider, StatFsProvider statFsProvider, StorageLocations storageLocations, Context context) {
        super(pathProvider, statFsProvider, storageLocations);
        this.context = context;
    }

    @Override
    LongPair createUnknownStats() {
        // The Context is kept only for this call, and the inventory is fetched again each time the
        // method runs.
        final DeviceInventory deviceInventory = EnterpriseDeviceManager.getInstance(context).getDeviceInventory();
        return new LongPair(deviceInventory.getAvailableCapacityExternal(), deviceInventory.getTotalCapacityExternal());
    }
}
