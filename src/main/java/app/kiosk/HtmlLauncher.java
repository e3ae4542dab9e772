/*
 * Opens non-HTML files with a content intent and declines HTML ones. The extension comes from the
 * URI's last path segment. For anything other than html or htm, the path becomes a File, the
 * content generator builds an intent for it, and startIntent launches it with this class's launch
 * flags.
 */
package app.kiosk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.launch.LaunchException;
import toast.ToastManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.UriContentGeneratorProvider;

public class HtmlLauncher extends UriLaunchHandler {

    private static final String HTML_EXTENSION = "html";
    private static final String HTM_EXTENSION = "htm";

    private final UriContentGeneratorProvider contentGenerator;

    @Inject
    public HtmlLauncher(
            ApplicationStartManager applicationStartManager,
            ToastManager toastManager,
            UriContentGeneratorProvider contentGenerator) {
        super(applicationStartManager, toastManager);
        this.contentGenerator = contentGenerator;
    }

    @Override
    boolean launch(Activity activityContext, Uri uri) throws LaunchException {
        try {
            String uriFileExtension = getFileExtension(uri);
            boolean isHtml = HTML_EXTENSION.equals(uriFileExtension) || HTM_EXTENSION.equals(uriFileExtension);

            if (!isHtml) {
                Intent contentIntent = createFileIntent(uri);
                startIntent(activityContext, contentIntent);
                return true;
            }
        } catch (IOException e) {
            throw new LaunchException(e);
        }
        return false;
    }

    private Intent createFileIntent(Uri uri) throws IOException {
        File file = new File(uri.getPath());
        return contentGenerator.getIntent(file, file.getName());
    }

    private static String getFileExtension(Uri uri) {
        String result = uri.getLastPathSegment();

        if (result == null) {
            List<String> pathSegments = uri.getPathSegments();
            result = pathSegments.isEmpty() ? "" : pathSegments.get(pathSegments.size());
        }

        // Lowercasing makes the match case-insensitive, so Index.HTM yields htm. With no dot,
        // lastIndexOf returns -1 and the whole segment is returned: readme stays readme and never
        // matches html.
        result = result.toLowerCase();
        int index = result.lastIndexOf('.');
        return result.substring(index + 1, result.length());
    }
}
