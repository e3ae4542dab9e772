/*
 * Reports, through a shared singleton, whether an unlock option is one of two supported types:
 * SESSION_PIN or SESSION_NFC.
 */
package lockdown.auth;

import app.lockdown.UnlockOption;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class UnlockOptionFilter {

    public static final UnlockOptionFilter INSTANCE = new UnlockOptionFilter();
    private static final Set<UnlockOption> supportedUnlockOptionTypes = SetsKt.setOf(UnlockOption.SESSION_PIN, UnlockOption.SESSION_NFC);

    private UnlockOptionFilter() {
    }

    public final boolean isUnlockOptionSupported(UnlockOption unlockOptionType) {
        // Any other option, including null, is reported as unsupported.
        return supportedUnlockOptionTypes.contains(unlockOptionType);
    }
}
