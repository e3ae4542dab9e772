/*
 * Maps a shared-preferences name to its File through the Context's getSharedPrefsFile.
 */
package app.util2;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class SharedPrefsLocator implements PathResolver {
    private final Context context;

    @Inject
    public SharedPrefsLocator(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @java.lang.Override
    public File resolve(final String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // Both the name and the returned File are null-checked, so a null from the Context fails
        // here instead of reaching the caller.
        File sharedPrefsFile = context.getSharedPrefsFile(name);
        Intrinsics.checkNotNullExpressionValue(sharedPrefsFile, "getSharedPrefsFile(...)");
        return sharedPrefsFile;
    }
}
