/*
 * Script command that manages the connection settings backup, chosen by its first argument: wipe,
 * add, delete or list, matched without regard to case. Each action is forwarded to
 * BrameMexManager, and add and delete first check that they got enough arguments. Missing
 * arguments or an unknown action log a line and give FAILED; every other path gives OK.
 */
package bramemex;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrameMexCommand implements CommandRunner {
    public static final String COMMAND = "connection_settings_backup";

    /**
     * These MODE values serve only as minimum argument counts, not as action codes.
     */
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;

    private static final String WIPE_ACTION = "wipe";
    private static final String ADD_ACTION = "add";
    private static final String DELETE_ACTION = "delete";
    private static final String LIST_ACTION = "list";

    private static final Logger LOG = LoggerFactory.getLogger(BrameMexCommand.class);
    private final BrameMexManager manager;

    @Inject
    public BrameMexCommand(BrameMexManager manager) {
        this.manager = manager;
    }

    private boolean addEntry(String[] args) {
        // Add needs the action plus a key and a value, for example add MCCAs.x v, which is three
        // arguments; any extra arguments are ignored.
        if (args.length < MODE_THREE) {
            LOG.error("not enough parameters for [{} add], please specify "
                    + "Key and Value", COMMAND);
            return false;
        }

        manager.addSetting(args[1], args[2]);
        return true;
    }
    
    private boolean deleteEntry(String[] args) {
        // Delete needs the action plus the key, and the key is passed on exactly as typed.
        if (args.length < MODE_TWO) {
            LOG.error("not enough parameters for [{} delete], "
                    + "please specify Key to delete", COMMAND);
            return false;
        }

        manager.deleteSetting(args[1]);
        return true;
    }

    private void listEntries() {
        manager.listSettings();
    }

    private void wipeEntries() {
        manager.wipe();
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length < 1) {
            LOG.error("not enough parameters for {}: {}", COMMAND, args);
            return ScriptResult.FAILED;
        }

        boolean success = true;
        // Lower-casing first lets inputs such as WIPE or List match the lower-case action
        // constants.
        String action = args[0].toLowerCase();

        if (WIPE_ACTION.equals(action)) {
            wipeEntries();
        } else if (ADD_ACTION.equals(action)) {
            success = addEntry(args);
        } else if (DELETE_ACTION.equals(action)) {
            success = deleteEntry(args);
        } else if (LIST_ACTION.equals(action)) {
            listEntries();
        } else {
            LOG.debug("invalid parameter");
            success = false;
        }

        return success ? ScriptResult.OK : ScriptResult.FAILED;

    }
}
