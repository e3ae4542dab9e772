/*
 * Releases a resource of several unrelated types through one call, preferring AutoCloseable and
 * otherwise a type-specific release method, and rethrows any failure unchecked.
 */
package documentfile;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

/*
 * If available, uses AutoCloseable to close a resource, otherwise uses one of the class-specific methods for closing.
 */

public final class ResourceCloser {

    public static void closeQuietly(Object closeable) {
        try {

            // AutoCloseable is tested first, so an object that also matches a later type is closed
            // with close().
            if (closeable instanceof AutoCloseable) {
                ((AutoCloseable)closeable).close();
            } else if (closeable instanceof ExecutorService) {
                compat.AlarmHelper.closeQuietly((ExecutorService)closeable);
            } else if (closeable instanceof TypedArray) {
                ((TypedArray)closeable).recycle();
            } else if (closeable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever)closeable).release();
            } else if (closeable instanceof MediaDrm) {
                ((MediaDrm)closeable).release();
            } else {
                // Any other type ends in an IllegalArgumentException.
                UnsupportedCloser.close(closeable);
            }
        } catch (Exception e) {
            // Passes checked exceptions on without declaring them
            throw ResourceCloser.<RuntimeException>rethrow(e);
        }

    }

    /**
     * T is inferred as RuntimeException at the call site, so no throws clause is needed, while the
     * erased cast throws the original exception unchanged, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
