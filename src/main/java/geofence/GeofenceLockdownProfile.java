package geofence;

import geofence.GeoPoint;
import java.util.List;
import lockdown.KioskProfile;
import lockdown.menu.MenuItem2;
import net.quaritor.mobicontrol.lockdown.LockdownMode;

/**
 * The geofence lockdown profile: outside the named fence (its vertices), on the enabled days between the start and end time of day, the device locks down to its menu.
 */
public final class GeofenceLockdownProfile extends KioskProfile {
    private static final String PORTAL_FILE_NAME = "mcportal.htz";
    private final boolean enabled;
    private final String fenceName;
    private final List<GeoPoint> vertices;
    private final int enabledDays;
    private final long startTime;
    private final long endTime;
    private final String scriptFile;
    private final String scriptDisengageFile;

    public GeofenceLockdownProfile(final boolean enabled, final String fenceName, final List<GeoPoint> vertices, final int enabledDays, final long startTime, final long endTime, final String scriptFile, final String scriptDisengageFile, final List<MenuItem2> menuItems, final List<MenuItem2> hiddenItems, final String basePath, final String homeScreenId) {
        super(menuItems, basePath + PORTAL_FILE_NAME, hiddenItems, homeScreenId);
        this.enabled = enabled;
        this.fenceName = fenceName;
        this.vertices = vertices;
        this.enabledDays = enabledDays;
        this.startTime = startTime;
        this.endTime = endTime;
        this.scriptFile = scriptFile;
        this.scriptDisengageFile = scriptDisengageFile;
    }

    @Override
    public int getProfileType() {
        return LockdownMode.GEOFENCE.getProfileId();
    }

    @Override
    public String getProfileId() {
        return LockdownMode.GEOFENCE.getProfileSectionName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getFenceName() {
        return fenceName;
    }

    public List<GeoPoint> getVertices() {
        return vertices;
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
