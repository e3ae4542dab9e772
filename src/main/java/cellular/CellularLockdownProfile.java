package cellular;

import java.util.List;
import lockdown.KioskProfile;
import lockdown.menu.MenuItem2;
import net.quaritor.mobicontrol.lockdown.LockdownMode;

/**
 * The cellular lockdown profile: on the listed carriers the device locks down to its menu.
 */
public final class CellularLockdownProfile extends KioskProfile {
    private static final String PORTAL_FILE_NAME = "mcportal.htz";
    private final boolean enabled;
    private final List<String> carrierNames;
    private final String scriptFile;
    private final String scriptDisengageFile;

    public CellularLockdownProfile(final List<MenuItem2> menuItems, final String basePath, final boolean enabled, final List<String> carrierNames, final String scriptFile, final String scriptDisengageFile, final List<MenuItem2> hiddenItems, final String homeScreenId) {
        super(menuItems, basePath + PORTAL_FILE_NAME, hiddenItems, homeScreenId);
        this.enabled = enabled;
        this.carrierNames = carrierNames;
        this.scriptFile = scriptFile;
        this.scriptDisengageFile = scriptDisengageFile;
    }

    @Override
    public int getProfileType() {
        return LockdownMode.CELLULAR.getProfileId();
    }

    @Override
    public String getProfileId() {
        return LockdownMode.CELLULAR.getProfileSectionName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getCarrierNames() {
        return carrierNames;
    }

    public String getScriptFile() {
        return scriptFile;
    }

    public String getScriptDisengageFile() {
        return scriptDisengageFile;
    }
}
