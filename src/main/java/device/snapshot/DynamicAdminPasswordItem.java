/*
 * Reports whether the dynamic admin password has been used, but only while the admin mode manager
 * says one is configured. The item is not needed for partial snapshots, so GenericSnapshot
 * includes its value only when it changes. Kotlin Intrinsics checks reject null constructor
 * arguments and a null items store.
 */
package device.snapshot;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.AdminModeStorage;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import collections.CollectionUtils;
import app.util2.KeyValueStore;

public final class DynamicAdminPasswordItem extends SnapshotItem {

    /**
     * The item's name, which differs from USED_KEY, the only key add writes.
     */
    private static final String NAME_KEY = "DynamicAdminPassword";
    private static final String USED_KEY = "DynamicAdminPasswordUsed";

    private final AdminModeStorage adminModeStorage;
    private final AdminModeManager adminModeManager;

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public void add(KeyValueStore items) {
        Intrinsics.checkNotNullParameter(items, "items");

        // When no password is configured nothing is added, so GenericSnapshot.getItems records
        // "DynamicAdminPassword" as not_available.
        if (this.adminModeManager.isDynamicAdminPasswordConfigured()) {
            items.putBoolean(USED_KEY, this.adminModeStorage.getDynamicAdminPasswordUsed());
        }
    }

    @Override
    public Set<String> getKeys() {
        // Declares the one key that add may write.
        return CollectionUtils.singleton(USED_KEY);
    }

    @Override
    public String getName() {
        return NAME_KEY;
    }

    @Inject
    public DynamicAdminPasswordItem(AdminModeStorage adminModeStorage,
                                    AdminModeManager adminModeManager) {
        super();
        Intrinsics.checkNotNullParameter(adminModeStorage, "adminModeStorage");
        Intrinsics.checkNotNullParameter(adminModeManager, "adminModeManager");
        this.adminModeStorage = adminModeStorage;
        this.adminModeManager = adminModeManager;
    }

    public static final class ConstructorToken {
        private ConstructorToken() {
        }

        public ConstructorToken(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Single shared ConstructorToken, built through the marker constructor with null.
     */
    public static final ConstructorToken FACTORY =
            new ConstructorToken(null);
}
