package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bitmaps of the agent's images for places that take a bitmap rather than a resource (a
 * notification's large icon).
 */
public final class RemoteResolutions {

    private static final Logger LOG = LoggerFactory.getLogger(RemoteResolutions.class);

    private RemoteResolutions() {
    }

    /**
     * The drawable resource as a bitmap at its own size: a bitmap image as it is, any other
     * drawable (a shape, a vector) drawn onto one. Null when the resource is missing or has no
     * size.
     */
    public static Bitmap loadBitmap(final Context context, final int drawableId) {
        final Drawable drawable;
        try {
            drawable = context.getDrawable(drawableId);
        } catch (RuntimeException e) {
            LOG.warn("No drawable {}", drawableId, e);
            return null;
        }
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
