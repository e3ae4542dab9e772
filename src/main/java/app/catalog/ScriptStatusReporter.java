/*
 * Reports a finished script's result in two ways: a log message with success or failure text at a
 * matching level, and a script status sent for the script's reference id. reportResult runs both,
 * logging first.
 */
package app.catalog;

import app.script.LogMessageSender;
import app.script.ScriptResult;
import app.scriptstatus.ScriptStatusNotifier;
import com.google.inject.Inject;
import ds.message.LogLevel;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Provides service to handle scripts supported event
 */
public final class ScriptStatusReporter {

    private final ScriptStatusNotifier scriptStatusReporter;
    private final LogMessageSender dsMessageLogger;

    @Inject
    public ScriptStatusReporter(
        ScriptStatusNotifier scriptStatusReporter,
        LogMessageSender dsMessageLogger
    ) {
        Intrinsics.checkNotNullParameter(scriptStatusReporter, "scriptStatusReporter");
        Intrinsics.checkNotNullParameter(dsMessageLogger, "dsMessageLogger");
        this.scriptStatusReporter = scriptStatusReporter;
        this.dsMessageLogger = dsMessageLogger;
    }


    private void logResult(String appId, ScriptType type, ScriptResult result) {
        // Success logs at INFO. Failure logs at ERROR and appends the result's description in
        // parentheses. For example, name "Mail" with a failed script and description "timeout"
        // gives "Mail - Failed to execute <type text> script (timeout)".
        Pair<String, LogLevel> componentList =
            result.isSuccessful()
                ? TuplesKt.to(appId + " - Successfully executed " + type.friendlyText() + " script", LogLevel.INFO)
                : TuplesKt.to(appId + " - Failed to execute " + type.friendlyText() + " script (" + result.getDescription() + ")", LogLevel.ERROR);
        String message = componentList.component1();
        LogLevel level = componentList.component2();
        this.dsMessageLogger.logMessage(message, level);
    }

    public void reportResult(String appId, String name, String scriptRefId, ScriptType scriptType, ScriptResult result) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(scriptRefId, "scriptRefId");
        Intrinsics.checkNotNullParameter(scriptType, "scriptType");
        Intrinsics.checkNotNullParameter(result, "result");
        // An empty name falls back to the app id in the log text. The status sent below is keyed
        // only by scriptRefId.
        this.logResult(name.length() != 0 ? name : appId, scriptType, result);
        this.scriptStatusReporter.sendScriptStatus(scriptRefId, result);
    }
}
