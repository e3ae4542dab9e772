/*
 * Script command that ignores its arguments and asks the injected repository to clear every
 * allowed-app entry. It returns OK when the repository reports success and FAILED otherwise.
 */
package allowedapps;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Reset access of all allowed apps
 */
public final class ResetAllowedAppCommand implements CommandRunner {
    public static final String NAME = "reset_allowed_app";
    public static final ResetAllowedAppCompanion COMPANION = new ResetAllowedAppCompanion(null);
    private final AllowedAppsRepository storage;

    @Inject
    public ResetAllowedAppCommand(AllowedAppsRepository apiStorage) {
        this.storage = apiStorage;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // No argument count is checked, so any arguments still trigger the clear.
        boolean isSuccess = storage.clearAllowedApps();
        ScriptResult result = isSuccess ? ScriptResult.OK : ScriptResult.FAILED;

        return result;
    }

    /**
     * Holds no members; the marker constructor only delegates to the private one.
     */
    public static final class ResetAllowedAppCompanion {
        private ResetAllowedAppCompanion() {
        }

        public ResetAllowedAppCompanion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
