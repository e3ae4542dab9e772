package app.util2;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

public final class SharedPrefsLocator implements PathResolver {
    private final Context context;

    @Inject
    public SharedPrefsLocator(final Context context) {
        ii.t_2.f(context, "context");
        this.context = context;
    }

    @java.lang.Override
    public File resolve(final String name) {
        ii.t_2.f(name, "name");
        // Maps a shared-preferences name to the file the context stores it in.
        File sharedPrefsFile = context.getSharedPrefsFile(name);
        ii.t_2.e(sharedPrefsFile, "getSharedPrefsFile(...)");
        return sharedPrefsFile;
    }
}
