/*
 * Wallpaper module that keeps the base module's command, payload and settings bindings but binds
 * the handler to LockscreenWallpaperController. It is tagged with several device models, managed
 * modes and vendors.
 */
package wallpaper;

import android.content.Context;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import device.control.LockscreenWallpaperController;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE
})
@ServiceMarker
@DetectorGroup({
        Vendor2.SAMSUNG,
        Vendor2.GOOGLE})
@ModuleId("wallpaper")
public class SamsungWallpaperModule extends BaseWallpaperModule {
    public SamsungWallpaperModule(final Context context) {
        super(context);
    }

    @Override
    protected void bindHandler() {
        bind(WallpaperHandler.class).to(LockscreenWallpaperController.class).in(Singleton.class);
    }
}
