/*
 * Writes AppOps modes through AppOpsClient and logs every write. allowAppOp targets the injected
 * agent package and lets SettingsException2 reach the caller, while setAppOpSilently targets any
 * package and swallows that failure.
 */
package app.permissions;

import android.app.AppOpsManager;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.exceptions2.SettingsException2;
import permission.appops.AppOpsClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppOpsModeSetter {
    private static final Logger LOG = LoggerFactory.getLogger(AppOpsModeSetter.class);

    private final AppOpsClient settingsWriter;

    private final String agentId;

    @Inject
    AppOpsModeSetter(final AppOpsClient settingsWriter,
                  @QualifierAnnotation String agentId) {
        this.settingsWriter = settingsWriter;
        this.agentId = agentId;
    }

    private void writeAppOpMode(final String op, final String packageName, final int mode)
            throws SettingsException2 {
        // The log shows only whether the mode equals MODE_ALLOWED, so ignored and every other mode
        // appear as false.
        LOG.info("Setting {} permission for {} to {}", op, packageName, mode == AppOpsManager.MODE_ALLOWED);
        settingsWriter.setMode(op, mode, packageName);
    }

    void allowAppOp(final String op) throws SettingsException2 {
        writeAppOpMode(op, agentId, AppOpsManager.MODE_ALLOWED);
    }

    void setAppOpSilently(final String op, final String packageName, boolean granted) {
        // Only two modes come out of this method: granted gives MODE_ALLOWED, otherwise
        // MODE_IGNORED, never MODE_DEFAULT.
        int permissionMode = granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED;
        try {
            writeAppOpMode(op, packageName, permissionMode);
        } catch (SettingsException2 e) {
            // The failure is logged at debug level only, so callers get no signal that the mode
            // was left unchanged.
            LOG.debug("Could not silently obtain '{}' permission", op, e);
        }
    }
}
