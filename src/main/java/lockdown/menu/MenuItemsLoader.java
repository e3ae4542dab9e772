/*
 * Builds the lockdown menu item list from the settings section at the injected template path and
 * keeps it. The count comes from the MnuNum entry, and each index below it becomes one MenuItem2
 * built from its MenuItemSettings. The first call's list is cached for the object's lifetime, so
 * later settings changes are not picked up.
 */
package lockdown.menu;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import lockdown.MenuItemSettings;

import app.codec.UriPartsFactory;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a list of {@link MenuItem2} from lockdown app settings and caches it.
 */
@Deprecated
public class MenuItemsLoader {

    public static final String MENU_COUNT_KEY = "MnuNum";

    private final SettingsStorage storage;
    private final String templatePath;
    /**
     * Null until the first getMenuItems call; afterwards the same list instance goes to every
     * caller.
     */
    private List<MenuItem2> cachedItems;
    private final UriPartsFactory itemFactory;

    @Inject
    public MenuItemsLoader(SettingsStorage storage, @Named("Template Storage") String templatePath,
                           UriPartsFactory itemFactory) {
        this.storage = storage;
        this.templatePath = templatePath;
        this.itemFactory = itemFactory;
    }

    public List<MenuItem2> getMenuItems() {
        if (cachedItems == null) {
            SettingsSection data = storage.getSection(templatePath);
            List<MenuItem2> menuItems = new ArrayList<>();
            // The or(0) fallback supplies 0 when no integer is present; a count of zero or less
            // leaves the list empty.
            int menuItemsCount = data.getEntry(MENU_COUNT_KEY).getInt().or(0);

            for (int i = 0; i < menuItemsCount; i++) {
                MenuItemSettings settings = new MenuItemSettings(data, i);
                // The prompt setting is parsed into the item's URI, and the flag setting becomes
                // autoLaunch.
                menuItems.add(new MenuItem2(
                        settings.getName(),
                        itemFactory.create(settings.getPrompt()),
                        settings.getImagePath(),
                        settings.isFlagged(),
                        settings.isSingleApp()
                ));
            }
            cachedItems = menuItems;
        }

        return cachedItems;
    }

}
