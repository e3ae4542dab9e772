package speed;

import java.util.List;
import lockdown.KioskProfile;
import lockdown.menu.MenuItem2;
import net.quaritor.mobicontrol.lockdown.LockdownMode;

/**
 * The speed lockdown profile: above the speed threshold for the engage time (below it for the disengage time to release), on the enabled days between the start and end time of day, the device locks down to its menu.
 */
public final class SpeedLockdownProfile extends KioskProfile {
    private static final String PORTAL_FILE_NAME = "mcportal.htz";
    private final boolean enabled;
    private final float threshold;
    private final int engage;
    private final int disengage;
    private final long startTime;
    private final long endTime;
    private final int currentState;
    private final String scriptFile;
    private final String scriptDisengageFile;
    private final int enabledDays;

    public SpeedLockdownProfile(final List<MenuItem2> menuItems, final String basePath, final boolean enabled, final float threshold, final int engage, final int disengage, final long startTime, final long endTime, final int currentState, final String scriptFile, final String scriptDisengageFile, final List<MenuItem2> hiddenItems, final int enabledDays, final String homeScreenId) {
        super(menuItems, basePath + PORTAL_FILE_NAME, hiddenItems, homeScreenId);
        this.enabled = enabled;
        this.threshold = threshold;
        this.engage = engage;
        this.disengage = disengage;
        this.startTime = startTime;
        this.endTime = endTime;
        this.currentState = currentState;
        this.scriptFile = scriptFile;
        this.scriptDisengageFile = scriptDisengageFile;
        this.enabledDays = enabledDays;
    }

    @Override
    public int getProfileType() {
        return LockdownMode.SPEED.getProfileId();
    }

    @Override
    public String getProfileId() {
        return LockdownMode.SPEED.getProfileSectionName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getThreshold() {
        return threshold;
    }

    public int getEngage() {
        return engage;
    }

    public int getDisengage() {
        return disengage;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCurrentState() {
        return currentState;
    }

    public String getScriptFile() {
        return scriptFile;
    }

    public String getScriptDisengageFile() {
        return scriptDisengageFile;
    }

    public int getEnabledDays() {
        return enabledDays;
    }
}
