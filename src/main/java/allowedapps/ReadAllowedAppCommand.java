/*
 * Script command that lists every allowed-app entry from the injected repository as one INFO log
 * line per entry. Each line holds the app id, the signature, readable permission labels and the
 * raw mask in hex. It refuses to run when INFO logging is off, because all of its output goes
 * through INFO.
 */
package allowedapps;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs every stored allowed app entry with its signature and {@link AppPermission} mask.
 *
 * <p>
 * Requires INFO-level logging to be enabled.
 * </p>
 */
public final class ReadAllowedAppCommand implements CommandRunner {

    public static final String NAME = "read_allowed_app";
    public static final ReadAllowedAppCompanion COMPANION = new ReadAllowedAppCompanion(null);
    private final AllowedAppsRepository storage;

    private static final Logger LOG = LoggerFactory.getLogger(ReadAllowedAppCommand.class);

    @Inject
    public ReadAllowedAppCommand(AllowedAppsRepository apiStorage) {
        this.storage = apiStorage;
    }

    /**
     * Labels follow enum order. For example, 0x100000043 gives
     * "ExecuteScript,SandboxFile,SettingsConfig,DeviceInfo", while a mask with only bit 20 set
     * gives "0x100000".
     */
    private String labelsFor(long mask) {
        // Exact matches are handled first; otherwise -1 would list every label plus nothing else,
        // and 0 would yield an empty string.
        if (mask == AppPermission.ALLOWED_ALL.getCode()) {
            return AppPermission.ALLOWED_ALL.getLabel();
        }
        if (mask == AppPermission.NONE.getCode()) {
            return AppPermission.NONE.getLabel();
        }

        long remaining = mask;
        List<String> labels = new ArrayList<String>();
        for (AppPermission permission : AppPermission.getEntries()) {
            if (permission != AppPermission.ALLOWED_ALL && permission != AppPermission.NONE
                    && (permission.getCode() & mask) != 0L) {
                labels.add(permission.getLabel());
                // Clears the matched bits so that remaining ends up holding only bits with no enum
                // constant.
                remaining &= ~permission.getCode();
            }
        }

        // bits not covered by any known permission are shown as hex
        if (remaining != 0L) {
            // Unsigned conversion keeps a mask with bit 63 set from printing as a negative number.
            String remainingHex = Long.toUnsignedString(remaining, 16).toUpperCase(Locale.ROOT);
            labels.add("0x" + remainingHex);
        }

        return String.join(",", labels);
    }

    public final boolean isInfoLoggingEnabled() {
        return LOG.isInfoEnabled();
    }

    public final void logLine(String message) {
        LOG.info(message);
    }

    @Override
    public ScriptResult execute(String[] args) {
        // Without INFO enabled, every logLine call would be dropped and the command would appear
        // to succeed with no output.
        if (!isInfoLoggingEnabled()) {
            LOG.error("Can't read allowed app permissions because INFO-level logging is disabled.");
            return ScriptResult.FAILED;
        }

        List<AllowedAppRecord> allowedApps = storage.getAllowedApps();
        LOG.info("Number of allowed apps entries: {}", allowedApps.size());

        for (AllowedAppRecord app : allowedApps) {
            String appIdentifier = app.getAppIdentifier();
            String signature = app.getSignatureValue();
            String permissionLabels = labelsFor(app.getPermissionMask());
            // A line reads, for example, "<appId> <signature> ExecuteScript,DeviceInfo
            // (0x100000001)".
            String permissionHex = Long.toUnsignedString(app.getPermissionMask(), 16).toUpperCase(Locale.ROOT);
            logLine(appIdentifier + " " + signature + " " + permissionLabels + " (0x" + permissionHex + ")");
        }

        return ScriptResult.OK;
    }

    /**
     * Holds no members; the marker constructor only delegates to the private one.
     */
    public static final class ReadAllowedAppCompanion {
        private ReadAllowedAppCompanion() {
        }

        public ReadAllowedAppCompanion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
