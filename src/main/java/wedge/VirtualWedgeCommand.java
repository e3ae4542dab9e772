/*
 * Script command that turns the virtual wedge on or off through IntermecWedgeWrapper. Only the
 * first argument is read: "enable" in any letter case turns it on, and any other value turns it
 * off.
 */
package wedge;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import barcode.IntermecWedgeWrapper;

import barcode.settings.CodablockSymbology;

public class VirtualWedgeCommand implements CommandRunner {

    public static final String COMMAND_NAME = "virtualwedge";

    private static final String ENABLE_ARG = "enable";

    private static final Logger LOG = LoggerFactory.getLogger(VirtualWedgeCommand.class);

    private final IntermecWedgeWrapper wedgeToggle;

    @Inject
    public VirtualWedgeCommand(IntermecWedgeWrapper wedgeToggle) {
        this.wedgeToggle = wedgeToggle;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        // A missing argument or a failed wedge toggle returns FAILED.
        if (args == null || args.length == 0) {
            return ScriptResult.FAILED;
        } else {
            try {
                // For example, "ENABLE" passes true, while "on" or "disable" pass false; extra
                // arguments are ignored.
                wedgeToggle.setWedgeEnabled(ENABLE_ARG.equalsIgnoreCase(args[0]));
            } catch (CodablockSymbology barcodeScannerException) {
                LOG.error("failed to toggle virtual wedge", barcodeScannerException);
                return ScriptResult.FAILED;
            }
        }

        return ScriptResult.OK;
    }
}
