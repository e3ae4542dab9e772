/*
 * Kiosk profile for a hidden menu that also carries an enabled flag, a title and a subtitle. The
 * parent receives the menu and hidden item lists, the id, and a name made by joining folder and
 * template name with no separator; for example, folder "a/" and name "b" give "a/b". Profile type
 * and profile id both come from LockdownMode.KIOSK_POST_AUTH.
 */
package lockdown;

import java.util.List;

import lockdown.menu.MenuItem2;
import net.quaritor.mobicontrol.lockdown.LockdownMode;

public final class HiddenMenuTemplate extends KioskProfile {
    private final boolean enabled;
    private final String subtitle;
    private final String title;

    public HiddenMenuTemplate(
            boolean enabled,
            String folder,
            String templateName,
            String title,
            String subtitle,
            List<? extends MenuItem2> menuItems,
            List<? extends MenuItem2> hiddenItemsList,
            String id) {
        // The raw List casts let the wildcard-typed lists pass to the parent's parameter types.
        super((List) menuItems, folder + templateName, (List) hiddenItemsList, id);
        this.enabled = enabled;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int getProfileType() {
        return LockdownMode.KIOSK_POST_AUTH.getProfileId();
    }

    @Override
    public String getProfileId() {
        return LockdownMode.KIOSK_POST_AUTH.getProfileSectionName();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }
}
