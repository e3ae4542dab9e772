/*
 * Script command that ignores its arguments, posts a bug-report request message on the message bus
 * and returns OK right after sending, whatever any subscriber later does with it.
 */
package afw.provisioning;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;

public class RequestBugReportCommand implements CommandRunner {

    public static final String COMMAND_NAME = "request_bug_report";

    private final MessageBus messageBus;

    @Inject
    public RequestBugReportCommand(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public ScriptResult execute(String[] args) {
        messageBus.send(Message2.create("net.quaritor.mobicontrol.AFW_REQUEST_DEBUG_BUG_REPORT"));
        return ScriptResult.OK;
    }

}
