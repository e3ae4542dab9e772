/*
 * Plays a local MP4 file to check that it can be played, optionally with the video hidden, and
 * reports the verdict. onCreate binds the VideoView and hides its container when the visibility
 * extra is false; onPostCreate validates the launching intent, checks the file and starts
 * playback. The outcome is sent both as an ACTION_PLAYBACK_VERIFY_COMPLETE broadcast and as the
 * activity result, with the file path and the caller's request id. A playback error reports
 * failure at once, while an optional timeout reports success if no error came first.
 */
package net.quaritor.record;

import screenrecord.LayoutResourceIds;
import screenrecord.ViewResourceIds;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * PlaybackActivity supports video playout using MediaController.
 */
public class PlaybackActivity extends Activity {

    public static final String ACTION_VERIFY_PLAYBACK = "net.quaritor.record.ACTION_PLAYBACK_VERIFY";
    public static final String ACTION_PLAYBACK_VERIFY_COMPLETE = "net.quaritor.record.ACTION_PLAYBACK_VERIFY_COMPLETE";

    public static final String MIME_TYPE = "video/mp4";

    public static final String EXTRAS_VISIBILITY = "visibility";   // BOOL
    public static final String EXTRAS_PLAYBACK_AVAILABLE = "available";   // BOOL
    public static final String EXTRAS_REQUEST_ID = "requestId";
    public static final String EXTRAS_FILEPATH = "filepath";

    private Intent intentOriginal;
    private VideoView videoView;
    private String videoPath;
    /**
     * Stays -1 unless the caller passes a request id; it is echoed in every result.
     */
    private int requestId = -1;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Set by the error listener so the timeout knows failure has already been reported.
     */
    private boolean playbackFailed;

    /**
     * The same intent is broadcast and set as the activity result, so receivers and a
     * startActivityForResult caller both see available true only for RESULT_OK.
     */
    private void notifyResult(final int result) {
        final Intent resultBroadcast = new Intent(ACTION_PLAYBACK_VERIFY_COMPLETE);
        resultBroadcast.putExtra(EXTRAS_PLAYBACK_AVAILABLE, result == RESULT_OK);
        resultBroadcast.putExtra(EXTRAS_FILEPATH, videoPath);
        resultBroadcast.putExtra(EXTRAS_REQUEST_ID, requestId);
        sendBroadcast(resultBroadcast);

        setResult(result, resultBroadcast);
    }

    private void terminateWithResult(final int result) {
        notifyResult(result);

        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResourceIds.playback);

        intentOriginal = getIntent();
        videoView = (VideoView) findViewById(ViewResourceIds.videoView);

        // invisible playback?
        if ((intentOriginal != null) && (!intentOriginal.getBooleanExtra(EXTRAS_VISIBILITY, true))) {
            ((LinearLayout) videoView.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending timeout so it cannot report or finish after destruction, and stops any
        // playback still running.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A launch that isn't ACTION_VERIFY_PLAYBACK with a data URI and the video/mp4 type aborts
        // with an AssertionError instead of reporting a result.
        if (intentOriginal == null || !ACTION_VERIFY_PLAYBACK.equals(intentOriginal.getAction()) || intentOriginal.getData() == null || !MIME_TYPE.equals(intentOriginal.getType())) {
            throw new AssertionError("Sanity check failed!");
        }

        intentOriginal.putExtra(EXTRAS_PLAYBACK_AVAILABLE, false);
        videoPath = intentOriginal.getData().getPath();
        if (TextUtils.isEmpty(videoPath)) {
            throw new AssertionError("Video path invalid!");
        }

        // Set up front so that finishing before any verdict leaves the caller with
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        // get requestID and pass it along
        requestId = intentOriginal.getIntExtra(EXTRAS_REQUEST_ID, -1);

        final File videoHev = new File(videoPath);
        // A missing or unreadable file ends the screen at once with available false.
        if (!videoHev.exists() || !videoHev.canRead()) {
            terminateWithResult(RESULT_CANCELED);
        } else {
            try {
                videoView.setVideoURI(Uri.fromFile(videoHev));
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                        // Reports failure without finishing; a later timeout only finishes, so no
                        // second report is sent.
                        playbackFailed = true;
                        notifyResult(RESULT_CANCELED);
                        return false;
                    }
                });

                final MediaController mc = new MediaController(this);
                videoView.setMediaController(mc);
                videoView.requestFocus();
                videoView.start();
                mc.show();

                // Timeout in milliseconds. Reaching it counts as successful playback unless an
                // error was already reported; then it only finishes. Absent or non-positive means
                // no automatic finish.
                final int timeout = intentOriginal.getIntExtra("timeout", -1);
                // Example: a timeout of 5000 finishes after five seconds and broadcasts available
                // true if no error occurred. With no timeout and no error, nothing is broadcast.
                if (timeout > 0) {
                    timeoutHandler = new Handler(getMainLooper());
                    timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (playbackFailed) {
                                finish();
                            } else {
                                terminateWithResult(RESULT_OK);
                            }
                        }
                    };
                    timeoutHandler.postDelayed(timeoutRunnable, timeout);
                }
            } catch (final Exception e) {
                // Any exception while setting up playback is logged and reported as failure.
                Log.w("PlaybackActivity", "Error in playback check, err=" + e);
                terminateWithResult(RESULT_CANCELED);
            }
        }
    }
}
