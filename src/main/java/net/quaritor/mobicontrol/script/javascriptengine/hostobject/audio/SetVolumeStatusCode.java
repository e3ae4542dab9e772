package net.quaritor.mobicontrol.script.javascriptengine.hostobject.audio;

/**
 * Status codes of the SetVolumeError errors that scripts receive when a volume could not be set.
 */
public enum SetVolumeStatusCode {
    DO_NOT_DISTURB_MODE,
    UNKNOWN
}
