/*
 * For Android N and later, binds the handler that can also set a separate lock-screen wallpaper;
 * all other bindings come from BaseWallpaperModule.
 */
package wallpaper;

import android.content.Context;
import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("wallpaper")
public class ProfileWallpaperModule extends BaseWallpaperModule {
    public ProfileWallpaperModule(final Context context) {
        super(context);
    }

    @Override
    protected void bindHandler() {
        bind(WallpaperHandler.class).to(LockScreenWallpaper.class).in(Singleton.class);
    }
}
