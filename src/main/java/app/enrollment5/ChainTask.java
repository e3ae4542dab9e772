/*
 * Runs a fixed sequence of MessageSender steps one after another, each with its own argument
 * array, linked once into a list from the constructor's map. send stores the context, listener and
 * environment in fields, then advance starts the head node. Each step gets a ChainCallback, and a
 * success or cancel from it moves currentNode to the next node and runs that one. currentNode is
 * the shared cursor: receive forwards bus messages only to the step it points at, and the cursor
 * is cleared after the last step. flush and drain instead visit every node in order, whatever the
 * cursor.
 */
package app.enrollment5;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.MessageSender;
import app.events2.Progress;
import app.events2.TransientStore;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import eventlog.EventLogger;
import strings.StringKey;
import strings.StringRetriever;

/**
 * Messages on these bus topics are delivered to receive, which hands each one to the current step
 * when that step is a MessageReceiver.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.enrollment.DOWNLOAD"),
        @Subscription("net.quaritor.mobicontrol.enrollment.DOWNLOAD_COMPLETE"),
        @Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"),
        @Subscription("net.quaritor.mobicontrol.AGENT_CERTIFICATE"),
        @Subscription("net.quaritor.mobicontrol.enrollment.FAIL"),
        @Subscription("net.quaritor.mobicontrol.SSO_BROWSER_UNAVAILABLE"),
        @Subscription("net.quaritor.mobicontrol.SSO_EMPTY_TOKEN"),
        @Subscription("net.sotimobicontrol.ui.AGENT_ACTIVE"),
        @Subscription("net.quaritor.mobicontrol.admin.onEnableCanceled"),
        @Subscription("net.quaritor.mobicontrol.admin.onEnableSuccess"),
        @Subscription("net.quaritor.mobicontrol.enrollment.START"),
        @Subscription("net.quaritor.mobicontrol.enrollment.END"),
        @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        @Subscription("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.WIFI_802_ACTION"),
        @Subscription("net.quaritor.mobicontrol.EVENT_CANCEL"),
        @Subscription("net.quaritor.mobicontrol.AUTH_LOGIN_PASSWORD_DIALOG_ACTION")
})
public class ChainTask extends BaseTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChainTask.class);
    // Set on each send and read by advance when later step callbacks arrive, so send must run
    // before any step can call back.
    private TransientStore context;

    private ActionListener callback;

    private EnrollmentEnvironment finisher;

    // Absent before the first step starts and again after the chain ends, and advance reads absent
    // as "start from the head".
    private Optional<ChainNode> currentNode = Optional.absent();

    private final StringRetriever messages;

    // Null when the constructor's map is empty, and then send starts no step.
    private final ChainNode head;

    private static class ChainNode {

        private ChainNode next;

        private final String[] args;

        private final MessageSender action;

        public ChainNode(final MessageSender action, final String[] args) {
            this.action = action;
            this.args = args;
        }

        public String[] getArgs() {
            return args;
        }

        public boolean hasNext() {
            return next != null;
        }

        public ChainNode getNext() {
            return next;
        }

        public void setNext(final ChainNode next) {
            this.next = next;
        }

        public MessageSender getAction() {
            return action;
        }
    }

    public ChainTask(
            final Map<MessageSender, String[]> tasks,
            final StringRetriever messages,
            final EventLogger eventLogger) {
        super(eventLogger);
        this.messages = messages;

        this.head = buildChain(tasks);
    }

    // Order follows the map's entry iteration order, so the chain is only as predictable as the
    // map's ordering. For example, entries A, B, C yield head A with A→B→C, and C's next stays
    // null.
    private static ChainNode buildChain(final Map<MessageSender, String[]> tasks) {
        ChainNode head = null;
        ChainNode tail = null;

        for (final Map.Entry<MessageSender, String[]> entry : tasks.entrySet()) {
            final MessageSender action = entry.getKey();
            final String[] params = entry.getValue();

            final ChainNode node = new ChainNode(action, params);

            if (head == null) {
                head = node;
            } else {
                tail.setNext(node);
            }

            tail = node;
        }

        return head;
    }

    private void runAction(
            final MessageSender action,
            final String[] params,
            final TransientStore context,
            final ActionListener callback,
            final EnrollmentEnvironment finisher) {

        // A fresh trimmed queue is built on each run, so the stored argument array is never
        // consumed by the step.
        final Queue<String> tasks = QueueUtils.toQueue(params);

        // An exception thrown directly by a step is logged and reported only, with no listener
        // call, so the cursor stays on that step.
        try {
            action.send(tasks, context, new ChainCallback(callback), finisher);
        } catch (final Exception e) {
            LOGGER.error("- ", e);
            reportFailure(messages.getFormattedString(StringKey.FAILURE_UNEXPECTED, e.getMessage()));
        }
    }

    // The first call, with the cursor absent, picks the head, and later calls step to the
    // successor. When there is no successor the cursor becomes absent and nothing runs, so a
    // further advance would start again from the head.
    private void advance() {
        if (currentNode.isPresent()) {
            currentNode = Optional.fromNullable(currentNode.get().getNext());
        } else {
            currentNode = Optional.fromNullable(this.head);
        }

        if (currentNode.isPresent()) {
            runAction(currentNode.get().getAction(), currentNode.get().getArgs(), context, callback, finisher);
        }
    }

    @Override
    public void send(Queue<String> data, TransientStore context, ActionListener callback, EnrollmentEnvironment finisher) {
        this.context = context;
        this.callback = callback;
        this.finisher = finisher;

        // The outer listener gets onStart once here, because ChainCallback ignores the steps' own
        // onStart calls.
        callback.onStart();
        advance();
    }

    // Every node is flushed with its own trimmed arguments, and an exception in one node is logged
    // and reported without stopping the rest.
    @Override
    public void flush(Queue<String> data, TransientStore context) {
        ChainNode node = head;
        if (node != null) {
            while (node != null) {
                final MessageSender action = node.getAction();

                try {
                    action.flush(QueueUtils.toQueue(node.getArgs()), context);
                } catch (final Exception e) {
                    LOGGER.error("- ", e);
                    reportFailure(messages.getFormattedString(StringKey.FAILURE_UNEXPECTED, e.getMessage()));
                }

                node = node.getNext();
            }
        }
    }

    // Works like flush: each node is drained in chain order, and one node's failure does not skip
    // the others.
    @Override
    public void drain(Queue<String> data, TransientStore context) {
        ChainNode node = head;

        if (node != null) {
            while (node != null) {
                final MessageSender action = node.getAction();

                try {
                    action.drain(QueueUtils.toQueue(node.getArgs()), context);
                } catch (final Exception e) {
                    LOGGER.error("- ", e);
                    reportFailure(messages.getFormattedString(StringKey.FAILURE_UNEXPECTED, e.getMessage()));
                }

                node = node.getNext();
            }
        }
    }

    // Messages that arrive before send or after the chain has ended are dropped, because the
    // cursor is absent then.
    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        if (currentNode.isPresent()) {
            MessageSender action = currentNode.get().getAction();
            if (action instanceof MessageReceiver) {
                ((MessageReceiver)action).receive(message);
            }
        }
    }

    // Wraps the outer listener for one step: progress, messages, warnings and errors pass straight
    // through, while success and cancel drive the chain.
    private final class ChainCallback implements ActionListener {

        private final ActionListener delegate;

        private ChainCallback(final ActionListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onStart() {
            // do nothing
        }

        @Override
        public void onSuccess() {
            // When the current node has a successor, the chain moves on through onCancel. On the
            // last node the cursor is cleared and the outer listener gets an empty message
            // followed by onCancel.
            if (currentNode.isPresent() && currentNode.get().hasNext()) {
                onCancel();
            } else {
                currentNode = Optional.absent();
                delegate.onMessage("");
                delegate.onCancel();
            }
        }

        /**
         * Errors are forwarded without advancing, so the chain stays on the step that failed.
         */
        @Override
        public void onError(final FailureType failureType, final String message) {
            delegate.onError(failureType, message);
        }

        /**
         * A cancel from a step advances the chain the same way a success does.
         */
        @Override
        public void onCancel() {
            advance();
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void onProgress(final Progress progress) {
            delegate.onProgress(progress);
        }

        @Override
        public void onMessage(final String message) {
            delegate.onMessage(message);
        }

        @Override
        public void onWarning(final FailureType failureType, final String message) {
            delegate.onWarning(failureType, message);
        }
    }
}
