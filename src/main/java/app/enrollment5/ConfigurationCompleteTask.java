/*
 * Final enrollment step. send reports the all-done message as a success and signals start, and the
 * step then waits for bus messages. An agent-active message completes the step through the stored
 * callback. A failed agent-certificate message is logged as a failure but reaches the listener
 * only as a temporary warning.
 */
package app.enrollment5;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;

import eventlog.EventLogger;

import strings.StringRetriever;
import strings.StringKey;

public class ConfigurationCompleteTask extends BaseTask {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationCompleteTask.class);
    private ActionListener callback;
    private final StringRetriever messageFactory;

    public ConfigurationCompleteTask(StringRetriever messageFactory, EventLogger eventLogger) {
        super(eventLogger);
        this.messageFactory = messageFactory;
    }

    @Override
    public void send(Queue<String> parameters, TransientStore transientStore, ActionListener callback, EnrollmentEnvironment enrollmentEnvironment) {
        // Stored for receive, which answers on a later, separate call, so send must run before any
        // message can complete the step.
        this.callback = callback;
        LOG.debug("Completed...");
        // Success goes to the event log before onStart is called, although the listener is told
        // the step succeeded only when the agent-active message arrives.
        reportSuccess(messageFactory.getString(StringKey.ALL_THE_CONFIGURATION_HAS_BEEN_DONE_SUCCESSFULLY));
        callback.onStart();

    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        super.receive(message);

        // Any message to this destination completes the step, whatever its action. Other
        // destinations, apart from the failed-certificate case, reach only the base class handling
        // above.
        if(message.hasDestination("net.sotimobicontrol.ui.AGENT_ACTIVE")) {
            callback.onSuccess();
        } else if(message.hasDestinationAndAction("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "failed")) {
            // The same rejection text goes to the event log as a failure and to the listener as a
            // TEMPORARY warning, not an error.
            LOG.info("[onEnrollmentFailed] ");
            reportFailure(messageFactory.getString(StringKey.FAILURE_CERTIFICATE_REJECT));
            callback.onWarning(FailureType.TEMPORARY, messageFactory.getString(StringKey.FAILURE_CERTIFICATE_REJECT));
        }
    }
}
