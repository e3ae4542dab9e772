package app.util2;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

/**
 * A file that a kiosk web page links to, handed to the platform's download manager with the page's
 * cookies and user agent, into the public downloads folder; the user is told it started, or that it
 * failed.
 */
public class FileDownloadTask {
    private static final Logger LOG = LoggerFactory.getLogger(FileDownloadTask.class);

    private final Context context;
    private final String url;
    private final String cookie;
    private final String userAgent;
    private final ToastManager toastManager;

    public FileDownloadTask(Context context, String url, String cookie, String userAgent, ToastManager toastManager) {
        this.context = context;
        this.url = url;
        this.cookie = cookie;
        this.userAgent = userAgent;
        this.toastManager = toastManager;
    }

    public void start() {
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final String fileName = URLUtil.guessFileName(url, null, null);
        try {
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (cookie != null) {
                request.addRequestHeader("Cookie", cookie);
            }
            if (userAgent != null) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
            toastManager.showToast(context.getString(R.string.kiosk_download_started, fileName));
        } catch (RuntimeException e) {
            LOG.error("Download of {} failed", url, e);
            toastManager.showToast(R.string.kiosk_download_failed);
        }
    }
}
