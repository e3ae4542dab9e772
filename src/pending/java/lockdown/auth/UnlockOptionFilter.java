package lockdown.auth;

import app.lockdown.UnlockOptionType;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class UnlockOptionFilter {

    public static final UnlockOptionFilter INSTANCE = new UnlockOptionFilter();
    private static final Set<UnlockOptionType> supportedUnlockOptionTypes = SetsKt.setOf(UnlockOptionType.SESSION_PIN, UnlockOptionType.SESSION_NFC);

    private UnlockOptionFilter() {
    }

    /**
     * Only session PIN and session NFC pass; every other unlock option type is reported
     * unsupported.
     */
    public final boolean isUnlockOptionSupported(UnlockOptionType unlockOptionType) {
        return supportedUnlockOptionTypes.contains(unlockOptionType);
    }
}
