/*
 * Treats its URIs as local files by rewriting the scheme to file and then reusing the HtmlLauncher
 * logic.
 */
package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import com.google.inject.Inject;

import app.launch.LaunchException;
import toast.ToastManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.UriContentGeneratorProvider;

public class FileSchemeLaunchHandler extends HtmlLauncher {

    @Inject
    public FileSchemeLaunchHandler(
            ApplicationStartManager applicationStartManager,
            ToastManager toastManager,
            UriContentGeneratorProvider contentGenerator) {
        super(applicationStartManager, toastManager, contentGenerator);
    }

    @Override
    boolean launch(Activity activityContext, Uri uri) throws LaunchException {
        // Only the scheme changes. The authority, path and query are kept, so the parent sees the
        // same file path.
        return super.launch(activityContext, uri.buildUpon().scheme("file").build());
    }
}
