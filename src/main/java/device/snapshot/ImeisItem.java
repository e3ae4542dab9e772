/*
 * Collects one identifier per SIM slot into a single "|"-joined entry under "IMEIS". add loops
 * over slot indexes up to the count returned by getSignalStrength and skips slots whose identifier
 * is null or empty. Each remaining slot is encoded through addImei. Whether the item is part of a
 * partial snapshot depends on the stored server version.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.CellularIdProvider2;
import app.agent2.TelephonyInfo;
import app.remotecontrol.ServerVersionStore;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.KeyValueStore;

import app.version.SyveTroAppInfo;

public final class ImeisItem extends SnapshotItem {

    public static final Companion Companion = new Companion(null);

    private CellularIdProvider2 cellularId;
    private TelephonyInfo telephonyInfo;
    private final ServerVersionStore serverVersionPreference;

    private static final String SIM_SLOT_INDEX_NAME = "SimSlotIndex";
    private static final String IMEI_NAME = "IMEI";
    private static final String SEPARATOR = "|";
    private static final String IMEIS_NAME = "IMEIS";
    /**
     * Threshold that isVersionSupported compares the parsed server version against.
     */
    private static final SyveTroAppInfo VERSION_THRESHOLD = SyveTroAppInfo.Companion.of(2025, 0);
    private static final Logger LOG = LoggerFactory.getLogger(ImeisItem.class);

    @Inject
    public ImeisItem(CellularIdProvider2 cellularId, TelephonyInfo telephonyInfo,
                     final ServerVersionStore serverVersionPreference) {
        Intrinsics.checkNotNullParameter(cellularId, "cellularId");
        Intrinsics.checkNotNullParameter(telephonyInfo, "telephonyInfo");
        Intrinsics.checkNotNullParameter(serverVersionPreference, "serverVersionPreference");
        this.cellularId = cellularId;
        this.telephonyInfo = telephonyInfo;
        this.serverVersionPreference = serverVersionPreference;
    }


    /**
     * Fills the given store with slot index and IMEI and returns its colon form. Callers pass
     * a fresh store per slot so entries do not carry over between slots.
     */
    private final String addImei(KeyValueStore keyValueStore, final int slotIndex, final String imei) {
        keyValueStore.putString(SIM_SLOT_INDEX_NAME, String.valueOf(slotIndex));
        keyValueStore.putString(IMEI_NAME, imei);
        String value = keyValueStore.toColonString();
        Intrinsics.checkNotNullExpressionValue(value, "asColonString(...)");
        return value;
    }

    private final boolean isVersionSupported() {
        String version = serverVersionPreference.getServerVersion();
        Intrinsics.checkNotNullExpressionValue(version, "readVersion(...)");
        // Splits the stored version on the dot regex and compares the result with
        // VERSION_THRESHOLD; only versions at or above it include this item in partial snapshots.
        return SyveTroAppInfo.Companion.parse(version, "\\.").isAtLeast(VERSION_THRESHOLD);
    }

    @Override
    public void add(final KeyValueStore items) {
        Intrinsics.checkNotNullParameter(items, "items");
        List<String> listOfImeis = new ArrayList<>();
        // A count of 0 or less skips the loop and yields an empty entry.
        int slotCount = this.telephonyInfo.getSignalStrength();
        for (int slotIndex = 0; slotIndex < slotCount; ++slotIndex) {
            String imei = this.cellularId.getDeviceIdForSlot(slotIndex);
            if (imei != null && imei.length() != 0) {
                // A new store per slot holds only this slot's two keys. With two slots where only
                // slot 1 has an identifier, the list holds one entry, built with SimSlotIndex 1.
                listOfImeis.add(this.addImei(new KeyValueStore(), slotIndex, imei));
            }
        }

        // A limit of -1 means no truncation, so every entry is joined. With no entries the value
        // is an empty string, and the key is still written.
        String imeis = !listOfImeis.isEmpty() ?
                CollectionsKt.joinToString(listOfImeis, SEPARATOR, "", "", -1, "...", null) : "";
        items.putString(getName(), imeis);
    }

    @Override
    public String getName() {
        return IMEIS_NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return isVersionSupported();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }
}
