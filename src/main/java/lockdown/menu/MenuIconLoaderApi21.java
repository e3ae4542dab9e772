package lockdown.menu;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;

/**
 * Kiosk menu icons on Android 5 and later, where an app icon may be any drawable (a vector, a
 * layer list): a drawable that is not a bitmap is drawn onto a bitmap of its own size.
 */
public class MenuIconLoaderApi21 extends MenuIconLoader {
    /** Size used for a drawable that has no intrinsic size (a colour, a shape). */
    static final int DEFAULT_SIZE_PX = 96;

    @Inject
    public MenuIconLoaderApi21(PackageManager packageManager) {
        super(packageManager);
    }

    @Override
    protected Bitmap toBitmap(Drawable drawable) throws MenuIconException {
        if (drawable == null) {
            throw new MenuIconException("Unknown icon format");
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return draw(drawable);
    }

    protected Bitmap draw(Drawable drawable) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE_PX;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE_PX;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
