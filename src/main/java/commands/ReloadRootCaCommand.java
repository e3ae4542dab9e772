/*
 * Re-imports root CA certificates from settings storage through the certificate manager. Arguments
 * are ignored, and the result is OK once the import call returns.
 */
package commands;

import app.script.CommandRunner;
import app.script.ScriptResult;

import com.google.inject.Inject;

import net.quaritor.ssl.RootCertificateManager;

/**
 * Reloads root CA certificates from the settings storage.
 */
public class ReloadRootCaCommand implements CommandRunner {
    public static final String COMMAND_NAME = "__reloadrootca";

    private final RootCertificateManager rootCertificateManager;

    @Inject
    public ReloadRootCaCommand(RootCertificateManager rootCertificateManager) {
        this.rootCertificateManager = rootCertificateManager;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        rootCertificateManager.importCertificatesFromSettingsStorage();
        return ScriptResult.OK;
    }
}
