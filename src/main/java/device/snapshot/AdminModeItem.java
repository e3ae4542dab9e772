/*
 * Reports whether admin mode is on as the boolean entry IsAdminModeEnabled, asking the admin mode
 * manager again on every add call. Partial snapshots leave it out because
 * isNeededForPartialSnapshot returns false.
 */
package device.snapshot;

import app.util2.KeyValueStore;
import com.google.inject.Inject;
import net.quaritor.mobicontrol.admin.AdminModeManager;

public class AdminModeItem extends SnapshotItem {
    private static final String NAME = "IsAdminModeEnabled";
    private final AdminModeManager adminModeManager;

    @Inject
    AdminModeItem(final AdminModeManager adminModeManager) {
        this.adminModeManager = adminModeManager;
    }
    @Override
    public void add(final KeyValueStore items) {
        items.putBoolean(NAME, adminModeManager.isAdminMode());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
