package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

/**
 * Status codes of the IoError errors that scripts receive when a file operation failed.
 */
public enum IoStatusCode {
    CANNOT_OVERWRITE,
    CIRCULAR_COPY,
    FILE_NOT_FOUND,
    FILE_TOO_BIG,
    INVALID_FILE_TYPE,
    NOT_ACCESSIBLE,
    NOT_A_DIRECTORY,
    NOT_A_NORMAL_FILE,
    OUT_OF_STORAGE,
    UNKNOWN
}
