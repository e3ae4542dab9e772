/*
 * Handles the __pendingaction script command, which deletes or modifies a pending action through
 * PendingActionManager. The first argument picks the action by exact, case-sensitive match, and
 * the second is the action id. The count check requires both an action and an id.
 */
package commands;

import com.google.inject.Inject;

import app.pending.PendingActionManager;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pending Action command implementation.
 */
public class PendingActionCommand implements CommandRunner {

    public static final String PENDING_ACTION_KEY = "__pendingaction";
    private static final String DELETE_ACTION = "delete";
    private static final String MODIFY_ACTION = "modify";
    private static final int MIN_ARGS = 2;
    private static final Logger LOG = LoggerFactory.getLogger(PendingActionCommand.class);
    private final PendingActionManager pendingActionManager;

    @Inject
    public PendingActionCommand(PendingActionManager pendingActionManager) {
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {

        LOG.debug("invoked");

        if (args.length < MIN_ARGS) {
            LOG.error("pending action id not specified");
            return ScriptResult.FAILED;
        }

        if (DELETE_ACTION.equals(args[0])) {
            LOG.debug("delete action");
            pendingActionManager.deletePendingActionById(args[1]);
        } else if (MODIFY_ACTION.equals(args[0])) {
            // A third argument becomes the new value passed to modifyAction. Without it an empty
            // string is passed, so "modify 42" calls modifyAction("42", "").
            if (args.length > MIN_ARGS) {
                LOG.debug("modify action");
                pendingActionManager.modifyAction(args[1], args[2]);
            } else {
                LOG.debug("deleting bundle value of pending action item");
                pendingActionManager.modifyAction(args[1], "");
            }
        }

        return ScriptResult.OK;
    }
}
