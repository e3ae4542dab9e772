/*
 * Script command that rings the device at a chosen ring volume for a set time, then restores the
 * earlier ring volume. execute records the current volume, parses volume, duration and loop,
 * subscribes a screen-event receiver, and starts ringing. Ringing posts finishRinging on the
 * handler after the duration. finishRinging is reached either by that delayed post or by a screen
 * on/off message. It stops and releases the player, restores originalVolume and unsubscribes.
 * originalVolume is instance state written by execute and read by finishRinging.
 */
package commands;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.DeviceOperationException;
import volume.AudioVolumeManager;
import volume.DoNotDisturbException;
import audio.RingtonePlayer;
import comm.messages.LogEventType;

/**
 * <p/>
 * Ring a phone command.
 * <p/>
 * Accepts following input arguments:
 * - 1st argument, optional - volume (from 25 to 100) (if absend - uses current ring volume value)
 * - 2nd argument, optional - time duration (in seconds) (default value 1 minute)
 * - 3rd argument, optional - 1 to loop the ringtone for the time duration.
 * If argument is 0 or absent - do not loop the duration time.
 */
public class RingDeviceCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(RingDeviceCommand.class);

    /**
     * 60,000 ms, used when no second argument is given.
     */
    private static final long defaultDurationMillis = 60 * 1000;
    private static final long MILLIS_PER_SECOND = 1000;
    public static final String RING_DEVICE_NAME = "ring_device";

    private static final String TRUE_FLAG = "1";
    private static final int MIN_VOLUME_PERCENT = 25;
    private static final int MAX_VOLUME_PERCENT = 100;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_STOPPED = 2;

    private final AudioVolumeManager volumeManager;
    private final RingtonePlayer ringtonePlayer;
    private final MessageBus messageBus;
    private final Handler handler;

    private final ScreenStateReceiver screenReceiver;
    /**
     * Both destinations are subscribed and unsubscribed together, and ScreenStateReceiver tests
     * incoming messages against these same two entries.
     */
    private static final String[] SCREEN_EVENT_ACTIONS = new String[]{
            "net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON",
            "net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"
    };

    private final Context context;

    /**
     * Set by execute before argument parsing and read back by finishRinging to restore the volume;
     * each successful execute overwrites it.
     */
    private int originalVolume;

    @Inject
    public RingDeviceCommand(Context context, AudioVolumeManager audioVolumeManager, RingtonePlayer ringtonePlayer,
                             MessageBus messageBus, Handler handler) {
        this.volumeManager = audioVolumeManager;
        this.ringtonePlayer = ringtonePlayer;
        this.messageBus = messageBus;
        this.handler = handler;

        screenReceiver = new ScreenStateReceiver();
        this.context = context;
    }

    /**
     * Scales a percentage of the ring stream's maximum and rounds the result. With a maximum of 7,
     * 50% gives round(3.5) = 4 and 25% gives round(1.75) = 2.
     */
    private int toRingVolume(int percent) {
        return (int) Math.round(volumeManager.getStreamMaxVolume(AudioManager.STREAM_RING) * ((double) percent / (double) 100));
    }

    /**
     * Without arguments the current ring volume is returned unchanged. The range exception thrown
     * inside the try is not a NumberFormatException, so it propagates as is. "24" or "101" fail
     * with the range message, and "abc" fails as an invalid volume.
     */
    private int parseVolume(final String[] args) throws DeviceOperationException {
        int ringVolume = volumeManager.getStreamVolume(AudioManager.STREAM_RING);
        if (args.length > 0) {
            try {
                int volumePercent = Integer.parseInt(args[0]);
                if (volumePercent < MIN_VOLUME_PERCENT || volumePercent > MAX_VOLUME_PERCENT) {
                    throw new DeviceOperationException("volume should be in between " + MIN_VOLUME_PERCENT + " and " + MAX_VOLUME_PERCENT);
                }
                ringVolume = toRingVolume(volumePercent);
            } catch (NumberFormatException e) {
                throw new DeviceOperationException("Invalid volume parameter", e);
            }
        }
        return ringVolume;
    }

    /**
     * The second argument is read as seconds and multiplied by 1000, so "30" gives 30,000 ms. A
     * non-numeric value fails; a missing one keeps the one-minute default.
     */
    private static long parseDuration(final String[] args) throws DeviceOperationException {
        long durationMillis = defaultDurationMillis;
        if (args.length > 1) {
            long durationSec;
            try {
                durationSec = Long.parseLong(args[1]);
            } catch (NumberFormatException e) {
                throw new DeviceOperationException("Invalid time parameter", e);
            }
            durationMillis = durationSec * MILLIS_PER_SECOND;
        }
        return durationMillis;
    }

    /**
     * Only exactly "1" enables looping; "0", "true" or a missing argument leave it off.
     */
    private static boolean parseRepeat(final String[] args) {
        if (args.length > 2) { return TRUE_FLAG.equals(args[2]); }
        return false;
    }

    /**
     * The volume is applied before the player starts. The delayed finish is posted in both the
     * looping and non-looping case, so ringing always ends after durationMillis unless a screen
     * event ends it sooner.
     */
    private void startRinging(final long durationMillis, final int ringVolume, final boolean forever) {
        applyVolume(ringVolume);
        ringtonePlayer.start();
        if (forever) {
            holdRinging(durationMillis);
        }
        handler.postDelayed(() -> finishRinging(),durationMillis);
    }

    /**
     * A DoNotDisturbException is caught so ringing, or the later restore, goes on. A warning
     * message is sent on the message bus instead of failing the command.
     */
    private void applyVolume(int ringVolume) {
        try {
            volumeManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (DoNotDisturbException e) {
            LOG.error("Failed to set ringtone volume", e);
            messageBus.send(DsMessage.create((
                    context.getString(net.quaritor.mobicontrol.core.R.string.warn_do_not_disturb_on)),
                    LogEventType.CUSTOM_MESSAGE));
        }
    }

    /**
     * Stops and releases the player, restores the volume saved by execute, and unsubscribes last.
     * It runs either from the delayed post or from ScreenStateReceiver.
     */
    private void finishRinging() {
        ringtonePlayer.stop();
        ringtonePlayer.release();
        applyVolume(originalVolume);
        unregisterReceiver();
    }

    /**
     * Called only when looping is requested. It releases the player and then asks it to play for
     * the given time.
     */
    private void holdRinging(final long durationMillis) {
        ringtonePlayer.release();
        ringtonePlayer.playFor(durationMillis);
    }

    @Override
    public ScriptResult execute(String[] args) {
        LOG.debug("begin");

        // Refusing while the player reports playing keeps the originalVolume of a running ring
        // from being overwritten below.
        if (ringtonePlayer.isPlaying()) {
            LOG.error("Ringtone is already playing");
            return ScriptResult.FAILED;
        }

        try {
            // Captured before parsing so the restore uses the level from before this command, not
            // the one set for ringing.
            originalVolume = volumeManager.getStreamVolume(AudioManager.STREAM_RING);
            int ringVolume = parseVolume(args);
            long durationMillis = parseDuration(args);
            boolean forever = parseRepeat(args);
            // Parse errors throw before this point, so bad input neither subscribes the receiver
            // nor changes the volume.
            registerReceiver();
            startRinging(durationMillis, ringVolume, forever);
            LOG.debug("end");

        } catch (DeviceOperationException e) {
            LOG.error("ParseException: {}", e.getMessage(), e);
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    protected void registerReceiver() {
        messageBus.subscribe(SCREEN_EVENT_ACTIONS, screenReceiver);
    }

    protected void unregisterReceiver() {
        messageBus.unsubscribe(SCREEN_EVENT_ACTIONS, screenReceiver);
    }

    /**
     * An inner, non-static class so it can call the enclosing instance's finishRinging and use its
     * handler.
     */
    private class ScreenStateReceiver implements MessageReceiver {

        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            if(SCREEN_EVENT_ACTIONS[0].equals(message.getDestination()) ||
                    SCREEN_EVENT_ACTIONS[1].equals(message.getDestination())) {
                // After finishing, passing null to removeCallbacksAndMessages clears every pending
                // callback and message on this handler, including the delayed finish, so
                // finishRinging does not run a second time for this ring.
                finishRinging();
                // cancel the handler callback if any
                handler.removeCallbacksAndMessages(null);
            }
        }
    }
}
