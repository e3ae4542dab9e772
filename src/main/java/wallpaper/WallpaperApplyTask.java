/*
 * Apply command bound under WALLPAPER_NAME, which passes the qualifier-selected payload manager,
 * WallpaperSection, to its parent.
 */
package wallpaper;

import app.feature.PayloadManager;

import com.google.inject.Inject;

import commands.ProfileApplyCommand;

public class WallpaperApplyTask extends ProfileApplyCommand {
    /**
     * Key used when registering this task in the apply command binder.
     */
    public static final String WALLPAPER_NAME = "Wallpaper";

    @Inject
    public WallpaperApplyTask(final @WallpaperQualifier PayloadManager payloadManager) {
        super(payloadManager);
    }
}
