/*
 * Plays a looping alarm sound while the device is unplugged, for as long as the alert is active.
 * activate turns the path into a URI and test-prepares it, falling back to the default alarm
 * ringtone if that fails. It then registers one AlertSoundPlayer on the message bus for the unplug
 * actions, or swaps the URI of the player already registered. On an unplug intent the player
 * raises the alarm stream to maximum and loops the sound on the speakerphone. Any other intent, or
 * deactivate, stops the sound and restores the saved volume.
 */
package usb.control;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.broadcast.AbstractIntentReceiver;

public class UsbUnplugAlertManager {

    /**
     * Actions the player is registered for; which intents count as an unplug is decided separately
     * in handleIntent.
     */
    private static final String[] UNPLUG_ACTIONS = {"net.quaritor.mobicontrol.CHARGER_UNPLUGGED", "net.quaritor.mobicontrol.USB_UNPLUGGED"};

    private static final Logger LOGGER = LoggerFactory.getLogger(UsbUnplugAlertManager.class);

    private final Context context;
    private final MessageBus receiverRegistry;

    /**
     * Present exactly while an alert is active, and written only from the synchronized activate
     * and deactivate paths.
     */
    private Optional<AlertSoundPlayer> activeAlert = Optional.absent();

    @SuppressWarnings("unused")
    @Inject
    public UsbUnplugAlertManager(final Context context
            , final MessageBus receiverRegistry) {

        this.context = context;
        this.receiverRegistry = receiverRegistry;
    }

    @VisibleForTesting
    static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Returns the parsed URI only if a test player can prepare it. A parse failure, an unreadable
     * source or a format the player rejects all yield the default alarm ringtone URI instead.
     */
    private Uri resolveAlertUri(final String uri) {

        try {
            Uri uriToUse = Uri.parse(uri);
            validateAlertSound(uriToUse);
            return uriToUse;
        } catch (final IOException | RuntimeException e) {
            LOGGER.error("Failed to copy alert audio file, set alert sound as default alarm", e);
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    private void startAlert(Uri alertUri) {

        // A repeat activate only swaps the URI on the registered player, so the player is never
        // registered twice. A sound already playing keeps its old source until it is silenced,
        // because the URI is read only when playback starts.
        if (activeAlert.isPresent()) {
            AlertSoundPlayer.updateUri(activeAlert.get(), alertUri);
        } else {
            activeAlert = Optional.of(new AlertSoundPlayer(context, alertUri));
            receiverRegistry.registerReceiver(UNPLUG_ACTIONS, activeAlert.get());
        }
    }

    private void stopAlert() {
        if (activeAlert.isPresent()) {
            // The player is unregistered, then silenced, then dropped, so the next activate builds
            // and registers a fresh one.
            receiverRegistry.unregisterReceiver(UNPLUG_ACTIONS, activeAlert.get());
            AlertSoundPlayer.stopFrom(activeAlert.get());
            activeAlert = Optional.absent();
        }
    }

    private void validateAlertSound(Uri alertSoundUri) throws IOException {
        // A throwaway player separate from the playback one; release in finally frees it whether
        // or not preparation throws.
        final MediaPlayer mPlayer = new MediaPlayer();
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mPlayer.setDataSource(context, alertSoundUri);
            mPlayer.prepare();
            mPlayer.reset();
        } finally {
            mPlayer.release();
        }
    }

    public synchronized void activate(String filePath) {
        LOGGER.debug("activating usb unplug alert manager");

        startAlert(resolveAlertUri(filePath));
    }

    public synchronized void deactivate() {
        LOGGER.debug("stop usb unplug alert manager");
        stopAlert();
    }

    private static class AlertSoundPlayer extends AbstractIntentReceiver {

        private final AudioManager audioManager;
        private final MediaPlayer mediaPlayer;

        private Uri alertUri;
        /**
         * -1 means no saved volume; otherwise this holds the alarm volume from before the first
         * unplug since the last silence.
         */
        private int previousVolume = -1;

        AlertSoundPlayer(final Context context, final Uri alertUri) {
            super(context);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = new MediaPlayer();
            setUri(alertUri);
        }

        static void stopFrom(final AlertSoundPlayer soundPlayer) {
            soundPlayer.silence();
        }

        static void updateUri(final AlertSoundPlayer soundPlayer, final Uri alertUri) {
            soundPlayer.setUri(alertUri);
        }

        private void startPlayback(final Context context) {
            // Repeated unplug intents while the sound is playing leave the running loop alone.
            if (!mediaPlayer.isPlaying()) {
                getLogger().info("Play alert");
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    // Reads alertUri under the same monitor as setUri, which a concurrent activate
                    // may call.
                    synchronized (this) {
                        mediaPlayer.setDataSource(context, alertUri);
                    }
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    audioManager.setSpeakerphoneOn(true);
                    mediaPlayer.start();
                } catch (final IOException e) {
                    getLogger().error("Cannot load alert sound resource", e);
                    // reset returns the player to its idle state so the next unplug can set a data
                    // source again.
                    mediaPlayer.reset();
                } catch (final RuntimeException e) {
                    getLogger().error("Cannot play alert sound", e);
                    mediaPlayer.reset();
                }
            }
        }

        private void silence() {
            stopPlayback();
            restoreVolume();
        }

        private void restoreVolume() {
            // Only a positive saved volume is written back. The marker returns to -1 in every
            // case, so the next unplug saves the volume afresh.
            if (previousVolume > 0) {
                setVolume(previousVolume);
            }
            previousVolume = -1;
        }

        private void setVolume(int volume) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        private synchronized void setUri(Uri alertUri) {
            this.alertUri = alertUri;
        }

        /**
         * Runs on every unplug event, even while already playing. Only the first unplug since the
         * last silence saves the volume (an unplug sends both the charger's and the USB broadcast).
         */
        private void raiseVolume() {
            if (previousVolume < 0) {
                previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            }
            setVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        }

        private void stopPlayback() {
            audioManager.setSpeakerphoneOn(false);

            getLogger().info("Stop alerting and initialize media resources");
            // stop followed by reset leaves the player idle and ready for setDataSource on the
            // next startPlayback.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        @Override
        protected void handleIntent(final Context context, final Intent intent) {
            String action = intent.getAction();
            // For the USB state action, unplugged means the connected extra is false, and a
            // missing extra counts as connected. Any other action counts as unplugged only if it
            // is ACTION_POWER_DISCONNECTED.
            boolean isUsbUnplugged = UsbFunctionNames.ACTION_USB_STATE.equals(action)
                    ? !intent.getBooleanExtra(UsbFunctionNames.CONNECTED, true)
                    : Intent.ACTION_POWER_DISCONNECTED.equals(action);

            getLogger().debug("isUsbUnplugged: {}, action: {}", isUsbUnplugged, action);

            if (isUsbUnplugged) {
                raiseVolume();
                startPlayback(context);
            } else {
                // Every intent that is not an unplug, such as a reconnect, silences the sound and
                // restores the volume.
                silence();
            }
        }
    }
}
