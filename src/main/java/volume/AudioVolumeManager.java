package volume;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;

/**
 * Reads and sets the volume of the device's audio streams (the AudioManager stream types) for the
 * JavaScript audio namespace.
 */
public class AudioVolumeManager {

    private final AudioManager audioManager;

    @Inject
    public AudioVolumeManager(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getStreamMaxVolume(int streamType) {
        return audioManager.getStreamMaxVolume(streamType);
    }

    public int getStreamVolume(int streamType) {
        return audioManager.getStreamVolume(streamType);
    }

    /**
     * Sets the stream to the given step and answers whether the stream now holds it. Android
     * refuses, with a SecurityException, a change that would toggle Do Not Disturb when the agent
     * has no notification policy access; that refusal is a DoNotDisturbException.
     */
    public boolean setStreamVolume(int streamType, int volume, int flags) throws DoNotDisturbException {
        try {
            audioManager.setStreamVolume(streamType, volume, flags);
        } catch (SecurityException e) {
            throw new DoNotDisturbException("Changing the volume of stream " + streamType + " would toggle Do Not Disturb", e);
        }
        return audioManager.getStreamVolume(streamType) == volume;
    }
}
