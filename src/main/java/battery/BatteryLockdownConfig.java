package battery;

import java.util.List;
import lockdown.KioskProfile;
import lockdown.menu.MenuItem2;
import net.quaritor.mobicontrol.lockdown.LockdownMode;

/**
 * The battery lockdown profile: below the battery threshold (percent), on the enabled days (WeekDay mask) between the start and end time of day, the device locks down to its menu; the scripts run on engaging and disengaging.
 */
public final class BatteryLockdownConfig extends KioskProfile {
    private static final String PORTAL_FILE_NAME = "mcportal.htz";
    private final boolean enabled;
    private final int threshold;
    private final int enabledDays;
    private final long startTime;
    private final long endTime;
    private final String scriptFile;
    private final String scriptDisengageFile;

    public BatteryLockdownConfig(final boolean enabled, final int threshold, final int enabledDays, final long startTime, final long endTime, final String scriptFile, final String scriptDisengageFile, final List<MenuItem2> menuItems, final List<MenuItem2> hiddenItems, final String basePath, final String homeScreenId) {
        super(menuItems, basePath + PORTAL_FILE_NAME, hiddenItems, homeScreenId);
        this.enabled = enabled;
        this.threshold = threshold;
        this.enabledDays = enabledDays;
        this.startTime = startTime;
        this.endTime = endTime;
        this.scriptFile = scriptFile;
        this.scriptDisengageFile = scriptDisengageFile;
    }

    @Override
    public int getProfileType() {
        return LockdownMode.BATTERY.getProfileId();
    }

    @Override
    public String getProfileId() {
        return LockdownMode.BATTERY.getProfileSectionName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getEnabledDays() {
        return enabledDays;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getScriptFile() {
        return scriptFile;
    }

    public String getScriptDisengageFile() {
        return scriptDisengageFile;
    }
}
