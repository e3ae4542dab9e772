/*
 * Runs the policy command: it parses the first argument into key-value settings, replaces the
 * stored policy with them, then asks IxbeLioHandler to apply the policy with reporting. Too few
 * arguments fail before anything is stored. After that, only a FeatureException from parsing the
 * report or applying the policy turns into a FAILED result.
 */
package ixbelio;

import app.feature.FeatureException;

import app.script.CommandRunner;
import app.script.ScriptResult;

import commands.ReportArgsParser;

import app.util2.KeyValueStore;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**   Provides the entry point for the policy command,
 *  allowing management services to write settings and trigger re-enforcement.
 */
public class IxbeLioExecutor implements CommandRunner {

    public static final String POLICY_NAME = "ixbelio";

    private static final Logger LOG = LoggerFactory.getLogger(IxbeLioExecutor.class);
    private static final int ARGUMENT_COUNT = 1;

    private final IxbeLioHandler policyHandler;
    private final IxbeLioStorage storage;

    @Inject
    IxbeLioExecutor(final IxbeLioHandler policyHandler,
                               final IxbeLioStorage storage) {
        this.policyHandler = policyHandler;
        this.storage = storage;
    }

    private static boolean hasEnoughArguments(final String[] arguments, int minCount) {
        if (arguments.length < minCount) {
            LOG.error("Need at least {} parameters but {} were provided", minCount,
                    arguments.length);
            return false;
        }
        return true;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (!hasEnoughArguments(arguments, ARGUMENT_COUNT)) {
            return ScriptResult.FAILED;
        }
        // arguments[0] carries the settings, while the whole array is later passed to
        // ReportArgsParser.
        final KeyValueStore settings = new KeyValueStore(arguments[0]);

        //  Clear old settings, then store new from this call
        this.storage.clearAll();
        this.storage.writeSettings(settings);

        final KeyValueStore report;
        try {
            report = ReportArgsParser.parseReport(arguments);
            policyHandler.applyWithReporting(report);
        } catch (FeatureException exc) {
            LOG.error("{} failed to apply", POLICY_NAME, exc);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
