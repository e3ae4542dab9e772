/*
 * Static aliases for the app's default theme and its dialog and fullscreen variants in the core
 * module.
 */
package enrollment2;

import net.quaritor.mobicontrol.core.R;

public final class ThemeIds {
    // @formatter:off
    public static int themeDefault      = R.style.AppDefault;
    public static int themeDialog       = R.style.AppDefault_Dialog;
    public static int themeFullscreen   = R.style.AppDefault_Fullscreen;
    // @formatter:on
}
