/*
 * Lists the control commands as constants and turns each into a Message2 by passing the fixed
 * "net.quaritor.mobicontrol.service.Control" string and the constant's name, plus an optional
 * bundle, to Message2.create. forName works the other way, looking a constant up by name through
 * Enums.getIfPresent and returning the result as an Optional.
 */
package app.control;

import com.google.common.base.Optional;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

import app.util2.Enums;

public enum MessageType {
    CHECK_SETTINGS_AND_CONNECT,
    DISCONNECT_AND_ATTEMPT_RECONNECT,
    CONNECT_SILENT,
    DISCONNECT,
    DISCONNECT_SILENT,
    SEND_DEVICEINFO,
    SETTINGS_REQUIRED,
    LOAD_CONFIG,
    UNENROLL_AGENT,
    SEND_DEVICE_INFO_AND_UNENROLL,
    SET_FOREGROUND,
    SET_BACKGROUND;

    public static Optional<MessageType> forName(String name) {
        return Enums.getIfPresent(MessageType.class, name);
    }

    public Message2 asMessage() {
        return Message2.create("net.quaritor.mobicontrol.service.Control", name());
    }

    public Message2 asMessage(MessageBundle bundle) {
        return Message2.create("net.quaritor.mobicontrol.service.Control", name(), bundle);
    }
}
