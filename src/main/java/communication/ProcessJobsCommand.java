/*
 * Script command that marks job processing as begun or ended. "begin" sets STARTED and "end" sets
 * FINISHED on the manager, which saves the state and takes or drops the wake lock.
 */
package communication;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessJobsCommand implements CommandRunner {

	public static final String ARG_BEGIN = "begin";
	public static final String ARG_END = "end";
	public static final int MIN_ARGS = 1;

	public static final String COMMAND_NAME = "process_jobs";

    private final ProcessJobsManager processJobsManager;

    @Inject
    public ProcessJobsCommand(ProcessJobsManager processJobsManager) {
        this.processJobsManager = processJobsManager;
    }

    private static final Logger logger = LoggerFactory.getLogger(ProcessJobsCommand.class);

    @Override
    public ScriptResult execute(String[] args) throws ShebangException 
    {
        logger.debug("- begin");
        // Defaults to FAILED, so an empty argument array or an unknown word leaves the state
        // unchanged and reports failure.
        ScriptResult rc = ScriptResult.FAILED;
        if (args.length < MIN_ARGS) {
			logger.debug("- not enough parameters to execute command");
			return rc;
		}

        // The match is case-sensitive and reads only args[0]. For example, "begin now" sets
        // STARTED and returns OK.
        if (ARG_BEGIN.equals(args[0])) {
        	processJobsManager.setState(ProcessJobsState.STARTED);
			rc = ScriptResult.OK;
		} else
		if (ARG_END.equals(args[0])) {
			processJobsManager.setState(ProcessJobsState.FINISHED);
			rc = ScriptResult.OK;
		}
        
        logger.debug("- end");
        return rc;
    }
}
