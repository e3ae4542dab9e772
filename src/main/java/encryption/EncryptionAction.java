package encryption;

import com.google.common.base.Optional;

import app.util2.Enums;

public enum EncryptionAction {
    /**
     * NONE means no command is outstanding, and a missing stored value reads as NONE.
     */
    NONE,
    ENCRYPT,
    DECRYPT;

    /**
     * Convert encryption action key to encryption action object.
     *
     * @param key Encryption action key
     * @return Encryption action object
     */
    public static Optional<EncryptionAction> forName(String key) {
        // The result may be absent, so callers must supply their own fallback.
        return Enums.getIfPresent(EncryptionAction.class, key);
    }
}
