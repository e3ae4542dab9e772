/*
 * Exposes to JavaScript the volume of five audio streams as a fraction of each stream's maximum
 * level. Getters divide the current level by the maximum. Setters check that the fraction is
 * between 0 and 1, scale it to the stream's maximum and round it to a whole level before passing
 * it to the volume manager. A failed set raises a script error carrying a `SetVolumeStatusCode`,
 * chosen by whether the manager returned false or threw `DoNotDisturbException`.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.audio;

import volume.AudioVolumeManager;
import volume.DoNotDisturbException;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This {@link BaseInjectableHostObject} provides the JavaScript API for reading and setting the volume of the
 * different Android audio streams.
 */
public class AudioHostObject extends BaseInjectableHostObject {
    private static final Logger LOGGER = LoggerFactory.getLogger(AudioHostObject.class);

    public static final String JAVASCRIPT_CLASS_NAME = "audio";

    /**
     * Stream identifiers passed unchanged to the volume manager; each getter and setter pair uses
     * exactly one of them.
     */
    protected static final int STREAM_TYPE_ALARM        = 4;
    protected static final int STREAM_TYPE_MUSIC        = 3;
    protected static final int STREAM_TYPE_NOTIFICATION = 5;
    protected static final int STREAM_TYPE_RING         = 2;
    protected static final int STREAM_TYPE_VOICE_CALL   = 0;

    /**
     * Passed on every set call as the manager's flags argument.
     */
    protected static final int FLAG_REMOVE_SOUND_AND_VIBRATE = 8;

    private final AudioVolumeManager audioManager;

    /**
     * Makes the status code enum readable from scripts under the name `SetVolumeStatusCode`, so
     * they can compare it with the code on a thrown error.
     */
    @JavaScriptProperty("SetVolumeStatusCode")
    public EnumClassHostObject<SetVolumeStatusCode> setVolumeStatusCode = new EnumClassHostObject<>(SetVolumeStatusCode.class);

    /**
     * Exposes the error class to scripts so that errors raised by the setters can be recognised by
     * type.
     */
    @JavaScriptClass
    public SetVolumeErrorPrototypeHostObject setVolumeErrorClass;

    @Inject
    public AudioHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjectProviders,
                           AudioVolumeManager audioManager) {
        super(JAVASCRIPT_CLASS_NAME, hostObjectProviders);
        this.audioManager = audioManager;
    }

    /**
     * Integer levels are cast to double before dividing, so the result is a fraction and not a
     * truncated integer, for example level 7 of 15 gives about 0.467.
     */
    private double getVolumeLevel(int type) {
        int maxVolume = audioManager.getStreamMaxVolume(type);
        int volume = audioManager.getStreamVolume(type);
        return (double) volume / (double) maxVolume;
    }

    private void setVolumeLevel(int streamType, double volume) {
        // Written as a negated range test so that NaN, which fails both comparisons, is rejected
        // together with values below 0 or above 1.
        if (!(volume >= 0 && volume <= 1)) {
            throwMobiControlError("Invalid parameter: volume must be a number between 0 and 1.");
        }
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        // Rounds to the nearest whole level, for example 0.5 with a maximum of 15 gives 7.5, which
        // becomes 8.
        int jsVolume = (int) Math.round(volume * maxVolume);

        try {
            // A false return becomes an UNKNOWN error, and a Do Not Disturb refusal becomes a
            // DO_NOT_DISTURB_MODE error; the debug log is written only on success.
            if (audioManager.setStreamVolume(streamType, jsVolume, FLAG_REMOVE_SOUND_AND_VIBRATE)) {
                LOGGER.debug("setting volume level to {}, max volume level is {}", jsVolume, maxVolume);
            } else {
                throwSetVolumeError(SetVolumeStatusCode.UNKNOWN, "Setting the volume failed.");
            }
        } catch (DoNotDisturbException e) {
            throwSetVolumeError(SetVolumeStatusCode.DO_NOT_DISTURB_MODE, "Setting the volume would toggle Do Not Disturb mode.");
        }
    }

    /**
     * Builds the error through `SetVolumeErrorHostObject` with this host object, so scripts
     * receive the status code along with the message.
     */
    private void throwSetVolumeError(SetVolumeStatusCode statusCode, String message) {
        throwMobiControlError(statusCode, message, this, SetVolumeErrorHostObject::new);
    }

    /**
     * Each getter returns the current level divided by the maximum, so values run from 0 to 1.
     */
    @JavaScriptGetter("alarmVolume")
    public double getAlarmVolume() {
        return getVolumeLevel(STREAM_TYPE_ALARM);
    }

    @JavaScriptGetter("musicVolume")
    public double getMusicVolume() {
        return getVolumeLevel(STREAM_TYPE_MUSIC);
    }

    @JavaScriptGetter("notificationVolume")
    public double getNotificationVolume() {
        return getVolumeLevel(STREAM_TYPE_NOTIFICATION);
    }

    @JavaScriptGetter("ringVolume")
    public double getRingVolume() {
        return getVolumeLevel(STREAM_TYPE_RING);
    }

    @JavaScriptGetter("voiceCallVolume")
    public double getVoiceCallVolume() {
        return getVolumeLevel(STREAM_TYPE_VOICE_CALL);
    }

    /**
     * Each setter requires one argument and shares the range check, rounding and error handling of
     * `setVolumeLevel`.
     */
    @JavaScriptFunction(minimumArguments = 1)
    public void setAlarmVolume(double volume) {
        setVolumeLevel(STREAM_TYPE_ALARM, volume);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void setMusicVolume(double volume) {
        setVolumeLevel(STREAM_TYPE_MUSIC, volume);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void setNotificationVolume(double volume) {
        setVolumeLevel(STREAM_TYPE_NOTIFICATION, volume);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void setRingVolume(double volume) {
        setVolumeLevel(STREAM_TYPE_RING, volume);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void setVoiceCallVolume(double volume) {
        setVolumeLevel(STREAM_TYPE_VOICE_CALL, volume);
    }
}
