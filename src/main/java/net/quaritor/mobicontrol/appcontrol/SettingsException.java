/*
 * Exception for settings read and write failures. It carries a Type that classifies the cause; a
 * constructor sets the Type and getType reads it.
 */
package net.quaritor.mobicontrol.appcontrol;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Signals that something wrong happened while getting or putting settings.
 */
public final class SettingsException extends MobiControlException {

    /**
     * SettingsException types enum.
     */
    public enum Type {
        UNKNOWN,
        NO_PERMISSION,
        NOT_SUPPORTED
    }

    private final Type type;

    public SettingsException(final String message, final Type type) {
        super(message);
        this.type = type;
    }

    public final Type getType() {
        return this.type;
    }

    public SettingsException(Throwable e, Type type) {
        super(e);
        this.type = type;
    }

    /**
     * Bit value 2 of the mask i selects the default type. For example, i=2 with NOT_SUPPORTED
     * yields UNKNOWN, while i=0 keeps NOT_SUPPORTED. The marker argument is not used.
     */
    public SettingsException(Throwable e, Type type, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(e, (i & 2) != 0 ? Type.UNKNOWN : type);
    }
}
