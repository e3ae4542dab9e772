/*
 * Reads the Android id from PhoneIdentifiers and writes it trimmed under
 * "SecureSettingsAndroidId". The item is not needed for partial snapshots, so it is sent only when
 * it changes, and invalid ids raise SnapshotException.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

/**
 * Adds android id received via secure settings to the snapshot.
 */
public class SecureSettingsAndroidIdItem extends SnapshotItem {
    private static final String NAME_KEY = "SecureSettingsAndroidId";

    private final PhoneIdentifiers secureSettings;

    @Inject
    SecureSettingsAndroidIdItem(PhoneIdentifiers secureSettings) {
        this.secureSettings = secureSettings;
    }

    private static boolean isValidAndroidId(String androidId) {
        // An id is valid only if something other than zeros and surrounding spaces remains. "0000"
        // and "00 00" fail, because removing the zeros leaves only blanks, while "a1b2" passes.
        return (androidId != null) && !StringUtils.isEmpty(androidId.replace("0", "").trim());
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        String androidId = secureSettings.getAndroidId();
        if (isValidAndroidId(androidId)) {
            // The trimmed id is written, so " 9f3c " becomes "9f3c".
            items.putString(NAME_KEY, androidId.trim());
        } else {
            // The exception makes buildPartialSnapshot log a warning and getItems write
            // not_available under this name.
            throw new SnapshotException("Failed to get valid android Id");
        }
    }

    @Override
    public String getName() {
        return NAME_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
