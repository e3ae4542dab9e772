/*
 * Module for Android N and later that binds the wallpaper handler to the device-policy variant; it
 * keeps the rest of the wallpaper configuration from its parent modules.
 */
package wallpaper;

import android.content.Context;
import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@ModuleId("wallpaper")
public class AfwWallpaperModule extends ProfileWallpaperModule {
    public AfwWallpaperModule(final Context context) {
        super(context);
    }

    @Override
    protected void bindHandler() {
        // This overrides the lock-screen handler that ProfileWallpaperModule binds, so wallpapers
        // applied here also add the set-wallpaper user restriction.
        bind(WallpaperHandler.class).to(DevicePolicyWallpaper.class).in(Singleton.class);
    }
}
