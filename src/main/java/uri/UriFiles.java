/*
 * Converts a Uri with the file scheme into a java.io.File.
 */
package uri;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class UriFiles {

    public static final File toFile(Uri uri) {
        if (!Intrinsics.areEqual(uri.getScheme(), "file")) {
            throw new IllegalArgumentException(("Uri lacks 'file' scheme: " + uri).toString());
        }
        String path = uri.getPath();
        if (path == null) {
            throw new IllegalArgumentException(("Uri path is null: " + uri).toString());
        }
        return new File(path);
    }

}
