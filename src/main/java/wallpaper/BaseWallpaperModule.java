/*
 * Guice module that wires the wallpaper feature: a handler, the set_wallpaper script command, the
 * system WallpaperManager, the payload section and the apply task.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.content.Context;

import com.google.inject.Singleton;

import app.feature.PayloadManager;
import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import commands.SetWallpaperCommand;

@ManagedModes
@ModuleId("wallpaper")
public class BaseWallpaperModule extends ActionLaunchModule {
    private final Context context;

    public BaseWallpaperModule(final Context context) {
        this.context = context;
    }

    /**
     * Hook for subclasses, which replace only the handler binding; here the handler is the plain
     * bitmap handler, which sets the home screen only.
     */
    protected void bindHandler() {
        bind(WallpaperHandler.class).to(BitmapWallpaper.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindHandler();
        getScriptCommandBinder().addBinding("set_wallpaper").to(SetWallpaperCommand.class).in(Singleton.class);
        bind(WallpaperManager.class).toInstance(WallpaperManager.getInstance(context));
        // The qualifier lets WallpaperApplyTask receive WallpaperSection, not some other
        // PayloadManager binding.
        bind(PayloadManager.class).annotatedWith(WallpaperQualifier.class).to(WallpaperSection.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(WallpaperApplyTask.WALLPAPER_NAME).to(WallpaperApplyTask.class).in(Singleton.class);
        bind(WallpaperSettings.class).in(Singleton.class);
    }
}
