/*
 * Decides whether single-app kiosk behaviour applies by scanning profile menu items for the
 * single-app flag. isKioskActive checks only the current profile and also needs the draw-over
 * permission. isAnyKioskFeatureEnabled checks the kiosk, speed, cellular, battery, disconnect and
 * geofence profiles and ignores the permission.
 */
package lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import app.permissions.PermissionHandler;
import lockdown.menu.MenuItem2;
import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;

public class LockdownStateChecker {

    private final LockdownHtmlProvider templateService;

    private final PermissionHandler drawOverPermission;

    @Inject
    public LockdownStateChecker(LockdownHtmlProvider templateService,
                                @Named("draw_over") PermissionHandler drawOverPermission) {
        this.templateService = templateService;
        this.drawOverPermission = drawOverPermission;
    }

    /**
     * A null profile or an empty menu gives false; the loop stops at the first flagged item.
     */
    private static boolean anyItemFlagged(KioskProfile profile) {
        if (profile != null) {
            List<MenuItem2> menuItems = profile.getMenuItems();
            for (MenuItem2 menuItem : menuItems) {
                if (menuItem.isSingleApp()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isKioskActive() {
        KioskProfile profile = templateService.getProfile();
        boolean menuItemSingleApp = anyItemFlagged(profile);
        // Example: a flagged item with draw-over not granted gives false.
        return menuItemSingleApp && drawOverPermission.isGranted();
    }

    public boolean isAnyKioskFeatureEnabled() {
        // Short-circuits: once one profile has a flagged item, the later profiles are not fetched.
        return anyItemFlagged(templateService.getKioskProfile())
                || anyItemFlagged(templateService.getSpeedProfile())
                || anyItemFlagged(templateService.getCellularProfile())
                || anyItemFlagged(templateService.getBatteryProfile())
                || anyItemFlagged(templateService.getDisconnectProfile())
                || anyItemFlagged(templateService.getGeofenceProfile());
    }
}
