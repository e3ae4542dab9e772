/*
 * Implements the "__knox_attestation" script command, which starts a Knox attestation using the
 * first positional argument as the nonce. The attestation runs as a task on the execution
 * pipeline. It is passed no server request, so its outcome reaches the server only through the
 * listener's status and chat-message handling, not as a direct reply. If any argument equals
 * "list", nothing is started.
 */
package net.quaritor.mobicontrol.knox.attestation;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.RuntimeTypeMarkerB;
import app.script.ScriptResult;
import commands.ParsedArguments;
import execution.Pipeline;
import execution.SimpleTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RuntimeTypeMarkerB
public class KnoxAttestationCommand implements CommandRunner {
    public static final String NAME = "__knox_attestation";

    private static final String LIST_PARAM = "list";
    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxAttestationCommand.class);

    private final KnoxAttestationManager attestationManager;
    private final Pipeline executionPipeline;

    @Inject
    public KnoxAttestationCommand(KnoxAttestationManager attestationManager, Pipeline executionPipeline) {
        this.attestationManager = attestationManager;
        this.executionPipeline = executionPipeline;
    }

    /**
     * Passing null as the request clears any reply the manager still owes, so that earlier request
     * is never answered.
     */
    private void doAttestation(final String nonce) {
        executionPipeline.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                attestationManager.start(null, nonce);
            }
        });
    }

    @Override
    public ScriptResult execute(String[] args) {
        ParsedArguments parsedArguments = new ParsedArguments(args);

        if (parsedArguments.getPositionalArguments().isEmpty()) {
            LOGGER.warn("{} command requires at least one parameter", NAME);
        } else if (!parsedArguments.getPositionalArguments().contains(LIST_PARAM)) {
            String nonce = parsedArguments.getPositionalArguments().get(0);
            doAttestation(nonce);
        }

        // OK is returned on every path, including the warning path, so callers cannot tell that
        // nothing ran.
        return ScriptResult.OK;
    }

}
