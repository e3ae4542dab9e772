package app.lockdown;

/**
 * What the kiosk session PIN screen is for: creating a PIN, confirming it, unlocking the device
 * with it, or validating it after an NFC tag. The value travels to the screen as an intent extra.
 */
public enum PinEntryMode {
    PIN_CREATE(0),
    PIN_CONFIRM(1),
    PIN_ENTER_UNLOCK_DEVICE(2),
    PIN_ENTER_NFC_VALIDATE(3);

    private final int value;

    PinEntryMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The mode of an extra's value; null for a value no mode has. */
    public static PinEntryMode fromValue(int value) {
        for (PinEntryMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }
}
