/*
 * Script command "installpackage" that takes a package file path as its first argument and passes
 * it to the injected PackageStore's getStatus, which in PackageInstallManager queues that file for
 * installation.
 */
package packager;

import app.script.CommandRunner;
import app.script.ScriptResult;
import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallPackageCommand2 implements CommandRunner {
    public static final String INSTALL_COMMAND = "installpackage";

    private static final int MIN_ARGS = 1;
    private static final Logger logger = LoggerFactory.getLogger(InstallPackageCommand2.class);

    private final PackageStore installer;

    @Inject
    InstallPackageCommand2(PackageStore installer) {
        this.installer = installer;
    }

    @Override
    public ScriptResult execute(String[] scriptParams) {
        logger.debug("- begin - arguments: {}", Arrays.toString(scriptParams));
        // An empty argument array fails before the store is touched; arguments after the first are
        // ignored.
        if (scriptParams.length < MIN_ARGS) {
            logger.error("Not enough parameters for {}", INSTALL_COMMAND);
            return ScriptResult.FAILED;
        }

        // A store exception is only logged, and the command still returns OK, as it also does when
        // PackageInstallManager returns -1 for a missing file.
        try {
            installer.getStatus(scriptParams[0]);
        } catch (MobiControlException e) {
            logger.error("InstallApplication failed", e);
        }

        return ScriptResult.OK;
    }
}
