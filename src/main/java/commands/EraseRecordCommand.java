/*
 * Handles the erase_record script command, which deletes one stored record by its label. execute
 * checks that a label was given, validates it with RecordLabelValidator, and only then asks
 * RecordStore to delete it. Each of the three failure points returns FAILED, and only a true
 * result from deleteRecord yields OK.
 */
package commands;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.RecordLabelValidator;
import app.script.RecordStore;
import app.script.ScriptResult;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EraseRecordCommand implements CommandRunner {
    public static final Companion COMPANION = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(EraseRecordCommand.class);

    private static final int MIN_ARGS = 1;

    private static final int NO_FLAG = 0;

    public static final String ERASE_RECORD = "erase_record";

    private final RecordStore recordStorage;

    @Inject
    public EraseRecordCommand(
            RecordStore storage) {
        this.recordStorage = storage;
    }

    @Override
    public ScriptResult execute(String[] args) {

        if (args.length < 1) {
            LOG.error("Not enough arguments for {} command", ERASE_RECORD);
            return ScriptResult.FAILED;
        }

        String label = args[0];
        // Validation happens before any storage access, so a malformed label never reaches
        // deleteRecord. It is logged at error level, while a failed delete is logged only at
        // debug.
        if (!RecordLabelValidator.INSTANCE.isValidRecordLabel(label)) {
            LOG.error("Command {} failed. Invalid record label: [{}]", ERASE_RECORD, label);
            return ScriptResult.FAILED;
        }

        if (this.recordStorage.deleteRecord(label)) {
            LOG.debug("Record {} erased", label);
            return ScriptResult.OK;
        }

        LOG.debug("Failed to erase record {}", label);
        return ScriptResult.FAILED;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** Define a private constructor for the companion object*/
        private Companion() {}
    }
}
