/*
 * Handles the set_stream_volume script command, which reads or sets the volume of one audio stream
 * through AudioVolumeManager. The first argument is the stream type as an integer. With only that
 * argument the current and maximum levels are logged; with a second integer argument that volume
 * is set. Parse errors, bad stream types and a DoNotDisturbException each leave the result FAILED,
 * and the last also sends a warning message on the bus.
 */
package commands;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import volume.AudioVolumeManager;
import volume.DoNotDisturbException;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import comm.messages.LogEventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets volume to a given stream.
 */
public class SetStreamVolumeCommand implements CommandRunner {
    public static final String SET_STREAM_VOLUME = "set_stream_volume";

    private static final int MIN_ARGS = 1;

    private static final Logger LOG = LoggerFactory.getLogger(SetStreamVolumeCommand.class);

    private final Context context;
    private final AudioVolumeManager audioVolumeManager;
    private final MessageBus messageSender;

    @Inject
    SetStreamVolumeCommand(final Context context,
                           final AudioVolumeManager audioVolumeManager,
                           final MessageBus messageSender) {
        this.context = context;
        this.audioVolumeManager = audioVolumeManager;
        this.messageSender = messageSender;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {

        // The result starts as FAILED and becomes OK only on the two success paths, so any caught
        // exception falls through to return FAILED.
        ScriptResult result = ScriptResult.FAILED;

        if (arguments.length < MIN_ARGS) {
            LOG.error("Invalid number of parameters");
            return result;
        }

        try {
            final int stream = Integer.parseInt(arguments[0]);

            // Both levels are queried before the count check so the one-argument form can log
            // them; they are not used when setting.
            final int maxVolume = audioVolumeManager.getStreamMaxVolume(stream);
            final int currentVolume = audioVolumeManager.getStreamVolume(stream);

            if (arguments.length == MIN_ARGS) {
                //there are no other arguments, just log info
                LOG.debug("stream {}: current volume level is {}. max volume level is {}", stream, currentVolume, maxVolume);
                return ScriptResult.OK;
            }

            final int volume = Integer.parseInt(arguments[1]);

            LOG.debug("stream {}: setting volume level to {}", stream, volume);

            // FLAG_REMOVE_SOUND_AND_VIBRATE asks Android to drop any queued or playing sound and
            // vibration for this change. OK follows only when setStreamVolume returns true.
            if (audioVolumeManager.setStreamVolume(stream, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)) {
                result = ScriptResult.OK;
            }
        } catch (final NumberFormatException nfe) {
            LOG.error("Invalid arguments: {}. Please specify stream type as int and volume as int. " +
                    "Refer to android.media.AudioManager documentation for values", Arrays.toString(arguments), nfe);
        } catch (final IllegalArgumentException iAre) {
            LOG.error("Illegal Argument. Likely a bad stream type", iAre);
        } catch (final DoNotDisturbException doNotDisturbException) {
            LOG.error("Not allowed to change Do Not Disturb state", doNotDisturbException);
            messageSender.send(DsMessage.create(context.getString(R.string.warn_do_not_disturb_on), LogEventType.CUSTOM_MESSAGE));
        }
        return result;
    }
}
