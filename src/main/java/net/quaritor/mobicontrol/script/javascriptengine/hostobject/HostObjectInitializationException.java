package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

/**
 * A host object could not be set up for scripts: a bad annotation, a missing injected object or a
 * circular injection.
 */
public class HostObjectInitializationException extends RuntimeException {

    public HostObjectInitializationException(final String message) {
        super(message);
    }

    public HostObjectInitializationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
