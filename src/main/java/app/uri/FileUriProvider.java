/*
 * Builds content URIs for files through the androidx FileProvider, with the app's package name as
 * the authority, and wraps them in UriValue.
 */
package app.uri;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.inject.Inject;

import java.io.File;

public final class FileUriProvider implements FileUriFactory {
    private final Context context;

    @Inject
    public
    FileUriProvider(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public AccountListener get(final String absolutePathName) {
        try {
            final Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(absolutePathName));
            return new UriValue(uri);
        } catch (IllegalArgumentException e) {
            // FileProvider rejects paths outside its configured roots
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

}
