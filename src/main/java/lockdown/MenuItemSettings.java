/*
 * Loads one numbered menu item from a settings section by reading six keys, each made of a fixed
 * prefix followed by the item index. For example, index 3 reads the name from "MnuNm3" and the
 * flag from "MnuFlag3". All values are read once in the constructor, so later changes to the
 * section are not seen here, though the section stays reachable through getSettings.
 */
package lockdown;

import app.settings.SettingsSection;

public class MenuItemSettings {
        public static final String PROMPT_KEY_PREFIX = "MnuPr";
        public static final String NAME_KEY_PREFIX = "MnuNm";
        public static final String IMAGE_KEY_PREFIX = "MnuImg";
        public static final String FLAG_KEY_PREFIX = "MnuFlag";
        public static final String SINGLE_APP_KEY_PREFIX = "MnuSingleApp";
        public static final String USE_APP_ICON_KEY_PREFIX = "MnuUseAppIcon";
        private final SettingsSection settings;
        private final int flag;
        private final int singleApp;
        private final String name;
        private final String imagePath;
        private final int useAppIcon;
        private final String prompt;

        public MenuItemSettings(SettingsSection settings, int itemIndex) {
            this.settings = settings;
            // Where a key has no value, integers fall back to 0 and text fields fall back to the
            // empty string.
            this.flag = settings.getValue(FLAG_KEY_PREFIX + itemIndex).getInteger().or(0);
            this.singleApp = settings.getValue(SINGLE_APP_KEY_PREFIX + itemIndex).getInteger().or(0);
            this.name = settings.getValue(NAME_KEY_PREFIX + itemIndex).getString().or("");
            this.imagePath = settings.getValue(IMAGE_KEY_PREFIX + itemIndex).getString().or("");
            this.useAppIcon = settings.getValue(USE_APP_ICON_KEY_PREFIX + itemIndex).getInteger().or(0);
            this.prompt = settings.getValue(PROMPT_KEY_PREFIX + itemIndex).getString().or("");
        }

        /**
         * Unlike flag and singleApp, which are exposed as booleans, this returns the raw stored
         * integer.
         */
        public int getUseAppIcon() {
            return useAppIcon;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getName() {
            return name;
        }

        public SettingsSection getSettings() {
            return settings;
        }

        public String getPrompt() {
            return prompt;
        }

        /**
         * Any non-zero value, such as 2 or -1, counts as true. A stored 0 or a missing key gives
         * false.
         */
        public boolean isSingleApp() {
            return singleApp != 0;
        }

        public boolean isFlagged() {
            return flag != 0;
        }

    }
