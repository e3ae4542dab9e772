/*
 * Script command "__uninstallpackage" that takes a package name as its first positional argument
 * and passes it to the store's getPackageState, which in PackageInstallManager drops the package's
 * pending-install entry and its queue state.
 */
package packager;

import app.script.CommandRunner;
import app.script.ScriptResult;
import com.google.inject.Inject;
import commands.ParsedArguments;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallPackageCommand implements CommandRunner {
    public static final String UNINSTALL_COMMAND = "__uninstallpackage";

    private static final int OK_CODE = 0;

    private static final Logger logger = LoggerFactory.getLogger(UninstallPackageCommand.class);

    private final PackageStore installer;

    @Inject
    UninstallPackageCommand(PackageStore installer) {
        this.installer = installer;
    }

    @Override
    public ScriptResult execute(String[] scriptParams) {
        // The minimum counts positional arguments only; positional arguments after the first are
        // ignored.
        ParsedArguments parsedArgs = new ParsedArguments(scriptParams);
        if (parsedArgs.getPositionalArguments().isEmpty()) {
            logger.error("{} command requires at least one parameter", UNINSTALL_COMMAND);
            return ScriptResult.FAILED;
        }

        String packageToUninstall = parsedArgs.getPositionalArgument(0);
        ScriptResult res = ScriptResult.OK;
        try {
            // The result depends only on whether this call throws, so a -1 for an unknown package
            // still yields OK.
            installer.getPackageState(packageToUninstall);
        } catch (MobiControlException e) {
            logger.error("Cannot install package:", e);
            res = ScriptResult.FAILED;
        }

        return res;
    }
}
