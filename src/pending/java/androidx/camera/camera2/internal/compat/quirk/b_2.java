/*
 * Holds the current quirk set in a volatile static so that readers on any thread see the latest
 * replacement. It is rebuilt from c_2.a whenever LockedDeviceScreenManager calls its listener on
 * the CameraXExecutors executor, and each new set is logged under DeviceQuirks.
 */
package androidx.camera.camera2.internal.compat.quirk;

import logging.Logger;

import quirks.Quirk;
import quirks.LockedDeviceScreenManager;
import quirks.ScreenInfoSource;
import executors.CameraXExecutors;

public class b_2 {
    private static volatile ScreenInfoSource a;

    public static <T extends Quirk> T b(Class<T> cls) {
        // Looks up the quirk in whatever set the listener stored last.
        return a.get(cls);
    }

    public static ScreenInfoSource c() {
        return a;
    }

    static {
        LockedDeviceScreenManager.getInstance().addListener(CameraXExecutors.getExecutor(), quirkSettings -> {
            a = new ScreenInfoSource(c_2.a(quirkSettings));
            Logger.log("DeviceQuirks", "camera2 DeviceQuirks = " + ScreenInfoSource.describe(a));
        });
    }
}
