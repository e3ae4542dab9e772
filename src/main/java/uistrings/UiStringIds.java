package uistrings;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the pending actions that ask the user for a special access (the texts are
 * in res/values/strings_prompts.xml).
 */
public final class UiStringIds {
    public static final int usage_stats_title = R.string.usage_stats_title;
    public static final int usage_stats_description = R.string.usage_stats_description;
    public static final int disable_notifications_title = R.string.disable_notifications_title;
    public static final int disable_notifications_description = R.string.disable_notifications_description;

    private UiStringIds() {
    }
}
