package app.lockdown;

/**
 * How a kiosk session is unlocked: not at all, with the session PIN, or with the session NFC tag.
 */
public enum UnlockOption {
    NONE(0),
    SESSION_PIN(1),
    SESSION_NFC(2);

    public static final Lookup Companion = new Lookup();

    private final int id;

    UnlockOption(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static final class Lookup {
        private Lookup() {
        }

        /** The option with this stored id; NONE for an unknown id. */
        public UnlockOption fromId(int id) {
            for (UnlockOption option : values()) {
                if (option.id == id) {
                    return option;
                }
            }
            return NONE;
        }
    }
}
