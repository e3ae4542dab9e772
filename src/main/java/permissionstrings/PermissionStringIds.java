package permissionstrings;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the write-settings permission's pending action (the texts are in
 * res/values/strings_prompts.xml).
 */
public final class PermissionStringIds {
    public static final int write_settings_title = R.string.write_settings_title;
    public static final int write_settings_description = R.string.write_settings_description;

    private PermissionStringIds() {
    }
}
