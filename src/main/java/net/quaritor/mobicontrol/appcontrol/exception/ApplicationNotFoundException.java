package net.quaritor.mobicontrol.appcontrol.exception;

import java.io.IOException;

/**
 * The application that a write goes to (e.g. the Wi-Fi configuration app of the Motorola 802.1x
 * kickoff step) is not installed.
 */
public class ApplicationNotFoundException extends IOException {
    public ApplicationNotFoundException(String message) {
        super(message);
    }
}
