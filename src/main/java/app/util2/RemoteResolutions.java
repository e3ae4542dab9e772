package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bitmaps of the agent's images for places that take a bitmap rather than a resource (a
 * notification's large icon), and of image files the server sent (the support pane's company
 * logo).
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

    /**
     * The image file scaled to the given width in density-independent pixels, its aspect ratio
     * kept; the file is read at the smallest power-of-two reduction that still covers that width.
     * Null when the file is missing or is no image.
     */
    /** The image file scaled to the given width in pixels (see {@link #decodeBitmap}). */
    public static Bitmap loadScaledBitmap(final String path, final float widthPx, final Context context) {
        return decodeBitmap(path, widthPx / context.getResources().getDisplayMetrics().density, context);
    }

    public static Bitmap decodeBitmap(final String path, final float widthDp, final Context context) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            LOG.warn("No image in {}", path);
            return null;
        }
        final int widthPx = Math.max(1, Math.round(widthDp * context.getResources().getDisplayMetrics().density));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= widthPx) {
            options.inSampleSize *= 2;
        }
        final Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        final int heightPx = Math.max(1, Math.round((float) decoded.getHeight() * widthPx / decoded.getWidth()));
        return Bitmap.createScaledBitmap(decoded, widthPx, heightPx, true);
    }
}
