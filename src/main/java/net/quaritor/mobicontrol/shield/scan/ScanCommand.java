/*
 * Script command "malwarescan" that asks the scan processor for a scan.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanCommand implements CommandRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScanCommand.class);

    public static final String NAME = "malwarescan";

    private final ScanProcessor scanProcessor;

    @Inject
    public ScanCommand(ScanProcessor scanProcessor) {
        this.scanProcessor = scanProcessor;
    }

    @Override
    public ScriptResult execute(String[] args) {
        LOGGER.debug("- begin");

        // The processor's schedule handling decides what follows.
        scanProcessor.requestScan();

        LOGGER.debug("- end");
        // Returns OK whether or not a scan actually started.
        return ScriptResult.OK;
    }
}
