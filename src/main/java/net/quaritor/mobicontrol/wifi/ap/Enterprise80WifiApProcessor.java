/*
 * Replaces the inherited status handling with the tethering manager, leaving configuration pushing
 * to DefaultWifiApProcessor. Each status change first grants the write-settings permission, then
 * calls resetTethering() for true and startTethering2() for false. Station Wi-Fi handling in
 * setWifiApStatus() still runs around this override.
 */
package net.quaritor.mobicontrol.wifi.ap;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.macro.MacroExpander;

import net.quaritor.mobicontrol.reporting.FeatureReportService;

import eventlog.EventLogger;

import app.tethering.TetheringManager;
import app.tethering.WifiTetheringQualifier;

import app.permissions.PermissionHandler;

import app.netinfo.WifiApController;

import wifi.WifiController;

public class Enterprise80WifiApProcessor extends DefaultWifiApProcessor {
    /**
     * Injected under the name "write_settings".
     */
    private final PermissionHandler writeSettingsPermissionManager;
    private final TetheringManager tetheringManager;

    @Inject
    public Enterprise80WifiApProcessor(final Context context, final WifiApStorage wifiApStorage,
                                       final WifiApSecurityConverter converter, final MacroExpander replacer,
                                       final EventLogger journal,
                                       final FeatureReportService reportService,
                                       final @Named("write_settings") PermissionHandler writeSettingsPermissionManager,
                                       final WifiController wifiController, final WifiApController wifiApManager,
                                       final @WifiTetheringQualifier TetheringManager tetheringManager) {

        super(context, wifiApStorage, converter, replacer, journal, reportService, wifiController, wifiApManager);

        this.writeSettingsPermissionManager = writeSettingsPermissionManager;
        this.tetheringManager = tetheringManager;
    }

    @Override
    boolean isHandleWifiApStatus(boolean status) {
        // The grant runs before every tethering call, not once at construction.
        writeSettingsPermissionManager.grant();

        if (status) {
            tetheringManager.resetTethering();
        } else {
            tetheringManager.startTethering2();
        }
        // Always true, whatever the tethering calls did, so setWifiApStatus() on this processor
        // reports failure only by throwing.
        return true;
    }
}
