package android.app.wallpaper;

import android.util.SparseArray;

/**
 * Test-side stand-in (not the framework's code) for the Android 16 class that Robolectric 4.18.1's
 * ShadowWallpaperManager names in its fields and SDK 36 methods: android-all 15, the device these
 * tests run on, has no such class, so WallpaperManager could not load at all. On SDK 35 the shadow
 * never calls it; it only has to exist.
 */
public final class WallpaperDescription {
    private final SparseArray<android.graphics.Rect> cropHints = new SparseArray<>();

    public SparseArray<android.graphics.Rect> getCropHints() {
        return cropHints;
    }
}
