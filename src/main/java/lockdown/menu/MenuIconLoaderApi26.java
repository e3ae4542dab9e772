package lockdown.menu;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;

/**
 * Kiosk menu icons on Android 8 and later, where an app icon may be an adaptive icon: its
 * background and foreground layers are drawn, one over the other and unmasked, onto one bitmap.
 */
public class MenuIconLoaderApi26 extends MenuIconLoaderApi21 {
    @Inject
    public MenuIconLoaderApi26(PackageManager packageManager) {
        super(packageManager);
    }

    @Override
    protected Bitmap toBitmap(Drawable drawable) throws MenuIconException {
        if (!(drawable instanceof AdaptiveIconDrawable)) {
            return super.toBitmap(drawable);
        }
        AdaptiveIconDrawable adaptive = (AdaptiveIconDrawable) drawable;
        int width = adaptive.getIntrinsicWidth() > 0 ? adaptive.getIntrinsicWidth() : DEFAULT_SIZE_PX;
        int height = adaptive.getIntrinsicHeight() > 0 ? adaptive.getIntrinsicHeight() : DEFAULT_SIZE_PX;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Drawable layer : new Drawable[]{adaptive.getBackground(), adaptive.getForeground()}) {
            if (layer != null) {
                layer.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layer.draw(canvas);
            }
        }
        return bitmap;
    }
}
