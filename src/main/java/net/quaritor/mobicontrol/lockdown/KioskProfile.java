/*
 * Kiosk profile whose content points at a portal file in the given base folder, and which reports
 * the KIOSK lockdown mode's id and section name as its type and id.
 */
package net.quaritor.mobicontrol.lockdown;

import lockdown.menu.MenuItem2;

import java.util.List;

public class KioskProfile extends lockdown.KioskProfile {
    private static final String portalFileName = "mcportal.htz";
    private final boolean portalEnabled;

    protected KioskProfile(final List<MenuItem2> generalItems, final String basePath, final boolean enablePortal, final List<MenuItem2> postAuthItems, final String postAuthDefaultPage) {
        // No separator is added here: basePath "/kiosk/" gives "/kiosk/mcportal.htz", while
        // "/kiosk" gives "/kioskmcportal.htz".
        super(generalItems, basePath + portalFileName, postAuthItems, postAuthDefaultPage);
        this.portalEnabled = enablePortal;
    }

    @Override
    public int getProfileType() {
        return LockdownMode.KIOSK.getProfileId();
    }

    @Override
    public String getProfileId() {
        return LockdownMode.KIOSK.getProfileSectionName();
    }

    public boolean getPortalEnabled() {
        return this.portalEnabled;
    }
}
