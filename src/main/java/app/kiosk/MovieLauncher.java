package app.kiosk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;

import app.launch.LaunchException;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

/**
 * The "movie" scheme: plays the video file that the URI names ("movie:///sdcard/a.mp4" or
 * "movie://sdcard/a.mp4" both name /sdcard/a.mp4) in the device's video player.
 */
public class MovieLauncher extends UriLaunchHandler {
    private static final Logger LOG = LoggerFactory.getLogger(MovieLauncher.class);
    static final String VIDEO_TYPE = "video/*";

    @Inject
    public MovieLauncher(ApplicationStartManager applicationStartManager, ToastManager toastManager) {
        super(applicationStartManager, toastManager);
    }

    static String filePath(Uri uri) {
        String path = uri.getSchemeSpecificPart();
        if (path == null) {
            return null;
        }
        int start = 0;
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return start == path.length() ? null : "/" + path.substring(start);
    }

    @Override
    boolean launch(Activity activityContext, Uri uri) throws LaunchException {
        String path = filePath(uri);
        if (path == null) {
            LOG.warn("no movie file in {}", uri);
            return false;
        }
        LOG.debug("play movie {}", path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), VIDEO_TYPE);
        startIntent(activityContext, intent);
        return true;
    }
}
