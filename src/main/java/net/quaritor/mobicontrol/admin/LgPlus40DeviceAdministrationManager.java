/*
 * Admin manager that replaces the parent's refresh check with a version stamp kept in the "admin"
 * preference store. The inherited enableAdmin consults checkIsRefreshing only when admin is
 * already active. It then calls saveAdminVersion after either branch succeeds.
 */
package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import app.util2.ValueLookup;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;

public class LgPlus40DeviceAdministrationManager extends Plus40DeviceAdministrationManager {

    private static final int DPM_UPGRADE_VERSION = 2;
    private static final String ADMIN_PREFERENCES = "admin";
    private static final String KEY_LG_DPM_VERSION = "LG_DPM_VER";
    private final PreferenceStore preferences;

    @Inject
    public LgPlus40DeviceAdministrationManager(
            @SuppressWarnings("hiding") @Admin ComponentName adminComponent,
            ValueLookup defaults,
            Context context,
            ActiveAdminManager activeAdminManager) {

        super(adminComponent, context, activeAdminManager);

        this.preferences = defaults.resolveDefault(ADMIN_PREFERENCES);
    }

    private int getCurrentVersion() {
        // A missing key reads as 0, so the first enable on an active admin refreshes, since 0 < 2.
        // saveAdminVersion then stores 2, and later checks return false.
        return preferences.getInt(KEY_LG_DPM_VERSION, 0);
    }

    @Override
    protected boolean checkIsRefreshing() throws DeviceAdminException {
        // Update if current version < NEW DPM version (2)
        return getCurrentVersion() < DPM_UPGRADE_VERSION;
    }

    @Override
    protected void saveAdminVersion() {
        preferences.apply(new PreferenceEditor(false).putInt(KEY_LG_DPM_VERSION, DPM_UPGRADE_VERSION));
    }
}
