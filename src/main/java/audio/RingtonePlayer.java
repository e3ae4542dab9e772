package audio;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Plays the device's ringtone (the default ringtone of the ring stream) for ring_device: start
 * plays it once, playFor repeats it until the given time has passed, stop ends the sound and
 * release drops the ringtone, so that the next start or playFor takes the current default.
 */
@Singleton
public class RingtonePlayer {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopper = this::stop;
    private Ringtone ringtone;

    @Inject
    public RingtonePlayer(Context context) {
        this.context = context;
    }

    private Ringtone ringtone() {
        if (ringtone == null) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            ringtone = RingtoneManager.getRingtone(context, uri);
        }
        return ringtone;
    }

    public synchronized void start() {
        Ringtone current = ringtone();
        if (current != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                current.setLooping(false);
            }
            current.play();
        }
    }

    /**
     * Repeats the ringtone (Android 9 and up loop it; older ones play it once) and stops it when
     * the duration has passed.
     */
    public synchronized void playFor(long durationMillis) {
        Ringtone current = ringtone();
        if (current == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            current.setLooping(true);
        }
        current.play();
        handler.removeCallbacks(stopper);
        handler.postDelayed(stopper, durationMillis);
    }

    public synchronized void stop() {
        handler.removeCallbacks(stopper);
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    public synchronized void release() {
        stop();
        ringtone = null;
    }

    public synchronized boolean isPlaying() {
        return ringtone != null && ringtone.isPlaying();
    }
}
