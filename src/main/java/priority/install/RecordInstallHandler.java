/*
 * Runs a stored record as a script when a payload installable finishes. onFinished reads the
 * record blob for the installable's record id from the record store and hands it to the script
 * service together with a callback. Only a FAILED script result is reported, as a PAYLOAD FAILURE
 * under the installable's first id. canStart always returns false and onStarted only checks its
 * argument.
 */
package priority.install;

import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;
import app.script.RecordStore;
import app.script.ScriptResult;
import app.script.ScriptResultCallback;
import app.script.ScriptRunOptions;
import app.script.ScriptService;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordInstallHandler implements Installer {
    public static final Companion Companion = new Companion(null);
    private static final Logger LOG;

    private final ScriptService scriptExecutor;
    private final RecordStore recordModeStorage;
    private final EventReporter sender;

    public RecordInstallHandler(ScriptService scriptExecutor, RecordStore recordModeStorage, EventReporter sender) {
        Intrinsics.checkNotNullParameter(scriptExecutor, "scriptExecutor");
        Intrinsics.checkNotNullParameter(recordModeStorage, "recordModeStorage");
        Intrinsics.checkNotNullParameter(sender, "sender");
        this.scriptExecutor = scriptExecutor;
        this.recordModeStorage = recordModeStorage;
        this.sender = sender;
    }

    /**
     * The callback is bound to one package name; results other than FAILED send no report.
     */
    private ScriptResultCallback createScriptCallback(final String packageName) {
        return scriptResult -> {
            if (Intrinsics.areEqual(scriptResult, ScriptResult.FAILED)) {
                sender.report(InstallableType.PAYLOAD, packageName, InstallStatus.FAILURE);
            }
        };
    }

    @Override
    public boolean canStart(Installable installable) {
        Intrinsics.checkNotNullParameter(installable, "installable");
        return false;
    }

    @Override
    public void onStarted(Installable installable) {
        Intrinsics.checkNotNullParameter(installable, "installable");
    }

    /**
     * The installable is cast to PayloadInstallable, so any other kind throws ClassCastException;
     * CollectionsKt.first throws NoSuchElementException when the id set is empty.
     */
    @Override
    public void onFinished(Installable installable) {
        Intrinsics.checkNotNullParameter(installable, "installable");
        LOG.debug("begin");
        String recordBlob = recordModeStorage.getRecordBlob(((PayloadInstallable) installable).getRecordId());
        if (recordBlob != null) {
            // The script runs asynchronously, and failures surface only through the callback. Mask 6
            // leaves the recorder and the source name ("UserScript") at their defaults.
            ScriptRunOptions options = new ScriptRunOptions(createScriptCallback(CollectionsKt.first(installable.getIds())), null, null, false, false, true, false, 6, null);
            scriptExecutor.dispatch(recordBlob, options);
        } else {
            // A missing blob is only logged: no script runs and no FAILURE is reported.
            LOG.error("Error: Unable to find record {}", ((PayloadInstallable) installable).getRecordId());
        }
    }

    /**
     * Holds no members; LOG is set in the static block below.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        Logger logger = LoggerFactory.getLogger(RecordInstallHandler.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        LOG = logger;
    }
}
