/*
 * Handles the apply command registered under "package". It parses the argument array, takes the
 * first positional argument as a package name, and returns OK only when
 * PackageStore.uninstallPackage returns 0 for it.
 */
package packager;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;

import app.script.ScriptResult;
import app.util2.Preconditions2;
import commands.ArgumentHandler;
import commands.ParsedArguments;
import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apply command for the "package" argument; passes the named package to the package store.
 */
public class InstallPackageCommand implements ArgumentHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallPackageCommand.class);

    public static final String PACKAGE_COMMAND = "package";

    /**
     * The value that uninstallPackage must return for the command to count as successful.
     */
    private static final int DEFAULT_FLAGS = 0;

    private final PackageStore installer;

    @Inject
    InstallPackageCommand(PackageStore installer) {
        Preconditions2.checkNotNull(installer);

        this.installer = installer;
    }

    @Override
    public ScriptResult apply(String[] arguments) {
        LOGGER.debug("[InstallPackageCommand][execute] - begin - arguments: {}", Arrays.toString(arguments));

        try {
            ParsedArguments parsedArguments = new ParsedArguments(arguments);

            List<String> positionalArguments = parsedArguments.getPositionalArguments();
            // Without a positional argument the store is never called.
            if (positionalArguments.isEmpty()) {
                LOGGER.error("[InstallPackageCommand][execute] Not enough parameters for {}", PACKAGE_COMMAND);

                return ScriptResult.FAILED;
            }

            final String packageName = parsedArguments.getPositionalArgument(0);

            // Any nonzero return, whatever its meaning, yields FAILED.
            boolean result = (installer.uninstallPackage(packageName) == DEFAULT_FLAGS);

            return result ? ScriptResult.OK : ScriptResult.FAILED;

        } catch (MobiControlException e) {
            LOGGER.error("[InstallPackageCommand][execute] InstallApplication failed", e);
        }

        // Reached only after a MobiControlException from parsing or from the store.
        return ScriptResult.FAILED;
    }
}
