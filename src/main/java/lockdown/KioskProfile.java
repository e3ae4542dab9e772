/*
 * Kiosk profile data: menu items, allowed items, a file path and a name, with the profile type and
 * id supplied by subclasses. The fields are final, but the lists are stored as passed in.
 */
package lockdown;

import java.util.Collections;
import java.util.List;

import lockdown.menu.MenuItem2;

public abstract class KioskProfile {
    private final String filePath;
    private final List<MenuItem2> menuItems;
    private final List<MenuItem2> allowedItems;
    private final String profileName;

    protected KioskProfile(
            List<MenuItem2> menuItems,
            String filePath,
            List<MenuItem2> allowedItems,
            String profileName) {
        this.filePath = filePath;
        this.menuItems = menuItems;
        this.allowedItems = allowedItems;
        this.profileName = profileName;
    }

    public List<MenuItem2> getAllowedItems() {
        return allowedItems;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getFileUrl() {
        return String.format("file://%s", filePath);
    }

    public List<MenuItem2> getMenuItems() {
        // Callers get a read-only view, so adding or removing items throws
        // UnsupportedOperationException. getAllowedItems returns its list as is.
        return Collections.unmodifiableList(menuItems);
    }

    public String getFilePath() {
        return filePath;
    }

    public abstract int getProfileType();

    public abstract String getProfileId();
}
