/*
 * Executes a linked chain of EventNodes one at a time. For each node it gets a MessageSender from
 * the node type's PipelineFactory and submits it to the executor with a TaskCallback. That
 * callback's success moves on, and its failures end, pause or continue the run according to
 * FailureType. fallbackNode holds the node to run after the current one, and nextNode holds the
 * one a retry reruns, which is the node's tied node when it has one. Senders that are
 * MessageReceivers stay registered with the SubscriberRegistrar while they run. The
 * SessionListener in context hears each start, progress, message, failure and end.
 */
package app.events2;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.enrollment4.ConfigurationItemType;
import app.messagebus.MessageReceiver;
import app.messagebus.SubscriberRegistrar;

/**
 * TaskRun - this class executes the given chain.
 */
class TaskRun {
    private static final Logger LOG = LoggerFactory.getLogger(TaskRun.class);

    private final ExecutorService executor;
    private final SubscriberRegistrar notifier;
    private final Optional<SessionListener> context;
    /**
     * Holds the senders registered with notifier, at most one per type; an entry leaves on success
     * or error, and all entries leave on complete.
     */
    private final Map<ConfigurationItemType,MessageSender> runningTasks = new ConcurrentHashMap<>();
    /**
     * One token shared by every configure, cancel and flush job of this run.
     */
    private final TransientStore cancelToken = new TransientStore();
    /**
     * Guards activeCallback and currentCommand, which startCommand sets together and
     * isCallbackActive reads.
     */
    private final Object lock = new Object();
    private final EventNode firstNode;
    private final List<EventNode> commandHistory;
    /**
     * The node whose callback may still report; it is null after complete or a cancel, which makes
     * isCurrent reject late error, warning and message reports.
     */
    private EventNode currentCommand;
    private EventNode nextNode;
    private EventNode fallbackNode;
    private Optional<Task3> completionHandler = Optional.absent();
    /**
     * Holds the latest reported failure and never returns to absent, so finishRun hands the last
     * one to the listener even if later commands succeeded.
     */
    private Optional<FailureType> failure;
    private final Map<ConfigurationItemType, PipelineFactory> providers;
    private ActionListener activeCallback;
    private MessageSender currentTask;
    private volatile boolean paused;
    /**
     * Set only in complete; finishRun does not set it itself.
     */
    private volatile boolean finished;

    public TaskRun(ExecutorService executor,
                   Map<ConfigurationItemType, PipelineFactory> executorProvider,
                   SubscriberRegistrar notifier,
                   EventNode firstNode,
                   Optional<SessionListener> context) {
        this.executor = executor;
        this.providers = Collections.unmodifiableMap(executorProvider);
        this.notifier  = notifier;
        this.context = context;
        this.firstNode = firstNode;
        this.nextNode = firstNode;
        this.fallbackNode = firstNode;
        this.failure = Optional.absent();
        this.commandHistory = buildChain(firstNode);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public List<EventNode> getCommandHistory() {
        return commandHistory;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;

        // A command that succeeded while paused left its callback active without starting the next
        // node, so resume starts that node now.
        if (isCallbackActive()) {
            retryIfReady();
        }
    }

    public void retryNow() {
        if (!isPaused() && !isFinished()) {
            // Reruns nextNode: for A→B→C with B tied to A, a retry after B fails starts A again,
            // and A's success goes on to B.
            resumeFromNode();
        }
    }

    public void setCompletionHandler(Task3 handler) {
        completionHandler = Optional.fromNullable(handler);
    }

    public void start() {
        if (!isPaused() && !isFinished()) {
            // Tells the listener to resume before anything runs, then starts at fallbackNode,
            // which is firstNode for a new run; an empty chain finishes at once.
            onStart2();
            startFallback();
        }
    }

    public void cancel() {
        // The current sender's drain job is queued first, then runAll queues a flush job with a
        // new sender for the nodes it walks from firstNode.
        cancelCurrent();
        runAll();
    }

    public void complete() {
        finished = true;
        // Clearing currentCommand makes isCurrent false, so later reports from the last callback
        // are ignored.
        currentCommand = null;
        // Unregistering comes before clear because notifyEnd unregisters only types still in
        // runningTasks.
        notifyAllEnds(runningTasks);
        runningTasks.clear();
    }

    private void notifyFailure(String messageUuid,
                               ConfigurationItemType type,
                               FailureType failure,
                               String message) {
        // Kept for finishRun, which hands it to the listener as the pending action.
        this.failure = Optional.of(failure);

        if (context.isPresent()) {
            context.get().sendEvent(messageUuid, type, failure, message);
        }
    }

    private void notifyMessage(String messageUuid, ConfigurationItemType type, String message) {
        if (context.isPresent()) {
            context.get().logMessage(messageUuid, type, message);
        }
    }

    private void notifyProgress(String messageUuid,
                                ConfigurationItemType type,
                                Progress progress) {
        if (context.isPresent()) {
            context.get().updateProgress(messageUuid, type, progress);
        }
    }

    private void notifyCommandStart(String messageUuid, ConfigurationItemType commandType) {
        if (context.isPresent()) {
            context.get().startSession(messageUuid, commandType);
        }
    }

    private void notifyCommandEnd(String messageUuid, ConfigurationItemType type) {
        if (context.isPresent()) {
            context.get().notifyEvent(messageUuid, type);
        }
    }

    private boolean isCallbackActive() {
        synchronized (lock) {
            Optional<ActionListener> callback = Optional.fromNullable(activeCallback);
            return (callback.isPresent() && callback.get().isActive());
        }
    }

    private boolean isCurrent(final String uuid, final ConfigurationItemType type) {
        return currentCommand != null
               && currentCommand.getUuid().equals(uuid)
               && currentCommand.getType() == type;
    }

    private void registerTask(final ConfigurationItemType type, final MessageSender task) {
        // A type is registered once; a second sender of the same type is neither registered nor
        // recorded, and senders that are not MessageReceivers are not tracked.
        if (!runningTasks.containsKey(type) && task instanceof MessageReceiver) {
            notifier.register((MessageReceiver) task);
            runningTasks.put(type, task);
        }
    }

    private void resumeFromNode() {
        if (!isPaused() && !isFinished()) {
            Optional<EventNode> node = Optional.fromNullable(nextNode);
            if (node.isPresent()) {
                rewindHistory(node.get());
                startCommand(node.get());
            }
        }
    }

    private void runAll() {
        EventNode current = firstNode;

        if (current != null) {
            while (current.hasNext()) {
                Optional<MessageSender> task = createTask(current.getType(), current.getEvents());

                if (task.isPresent()) {
                    executor.submit(new ExecuteRunnable(cancelToken, task.get()));
                }

                current = current.getNext();
            }
        }
    }

    private Optional<MessageSender> createTask(ConfigurationItemType type, Collection<Command2> events) {
        if (providers.containsKey(type)) {
            return Optional.of(providers.get(type).createExecutor(events));
        } else {
            return Optional.absent();
        }
    }

    private void notifyAllEnds(final Map<ConfigurationItemType,MessageSender> taskList) {
        for (Map.Entry<ConfigurationItemType, MessageSender> entry : taskList.entrySet()) {
            notifyEnd(entry.getKey(), entry.getValue());
        }
    }

    private void notifyEnd(final ConfigurationItemType type, final MessageSender task) {
        if (runningTasks.containsKey(type) && task instanceof MessageReceiver) {
            notifier.unregister((MessageReceiver) task);
        }
    }

    private void removeTask(final ConfigurationItemType type, final MessageSender executor) {
        // Unregister before removing: notifyEnd checks that the type is still in runningTasks, so
        // the reverse order would leave the receiver registered.
        notifyEnd(type, executor);
        runningTasks.remove(type);
    }

    private void startFallback() {
        if (!isPaused() && !isFinished()) {
            // fallbackNode is null once the last node has started, so a success or a partial
            // failure on the last command ends the run here.
            Optional<EventNode> node = Optional.fromNullable(fallbackNode);

            if (node.isPresent()) {
                rewindHistory(node.get());
                startCommand(node.get());
            } else {
                finishRun();
            }
        }
    }

    private void cancelCurrent() {
        executor.submit(new CancelRunnable(cancelToken, currentTask));
    }

    private static List<EventNode> buildChain(EventNode current) {
        List<EventNode> result = new ArrayList<>();

        if (current != null) {
            while (current.hasNext()) {
                result.add(current);
                current = current.getNext();
            }
        }

        return Collections.unmodifiableList(result);
    }

    private void retryIfReady() {
        if (!isPaused() && !isFinished()) {
            startFallback();
        }
    }

    private void rewindHistory(EventNode nextCommand) {
        // For A→B→C, rewinding from A sends startSession for B and then C; A itself gets none
        // here.
        while (nextCommand != null && nextCommand.hasNext()) {
            nextCommand = nextCommand.getNext();
            notifyCommandStart(nextCommand.getUuid(),nextCommand.getType());
        }
    }

    private void startCommand(final EventNode chainNode) {
        LOG.info(" Starting {}", chainNode.getType());
        Optional<MessageSender> myTask = createTask(chainNode.getType(), chainNode.getEvents());

        if (myTask.isPresent()) {
            if (chainNode.hasPrevious()) {
                // Continue with the tied node on retry
                nextNode = chainNode.getPrevious();
            } else {
                // No tied node => rerun current on retry
                nextNode = chainNode;
            }

            // The node to run after this one succeeds; null marks this as the last node.
            if (chainNode.hasNext()) {
                fallbackNode = chainNode.getNext();
            } else {
                fallbackNode = null;
            }

            currentTask = myTask.get();

            ActionListener callback;
            // A fresh callback for each start means a done flag from an earlier command no longer
            // counts once this one begins, so resume cannot skip ahead.
            synchronized (lock) {
                callback = new TaskCallback(currentTask, chainNode.getType(), chainNode.getUuid());
                this.activeCallback = callback;
                currentCommand = chainNode;
            }

            executor.submit(new ConfigureRunnable(cancelToken, currentTask, callback));
        } else {
            // A node whose type has no factory ends the whole run instead of being skipped.
            LOG.warn("Cannot find configuration task for {}", chainNode.getType());
            finishRun();
        }
    }

    private void finishRun() {
        if (context.isPresent()) {
            // Passes the last recorded failure, or absent if none was reported.
            context.get().setPendingAction(failure);
        }

        // BaseTask installs a handler here that calls complete, which marks the run finished.
        if (completionHandler.isPresent()) {
            completionHandler.get().invoke();
        }
    }

    /**
     * Used for TEMPORARY failures: only the listener is paused, and this run's paused flag stays
     * false, so retryNow can still rerun nextNode.
     */
    private void onFinish() {
        if (context.isPresent()) {
            context.get().pause();
        }
    }

    private void onStart2() {
        if (context.isPresent()) {
            context.get().resume();
        }
    }

    private void clearCurrent(String messageUuid, ConfigurationItemType type) {
        // Clearing currentCommand makes isCurrent false for later reports from the cancelled
        // command.
        currentCommand = null;

        if (context.isPresent()) {
            context.get().stopSession(messageUuid, type);
        }
    }

    private static final class ExecuteRunnable implements Runnable {
        private final TransientStore session;
        private final MessageSender task;

        @Override
        public void run() {
            try {
                task.flush(null, session);
            } catch (Throwable e) {
                LOG.error("- ", e);
            }
        }

        private ExecuteRunnable(final TransientStore session, final MessageSender task) {
            this.session = session;
            this.task = task;
        }
    }

    private static final class CancelRunnable implements Runnable {
        private final TransientStore session;
        private final MessageSender task;

        @Override
        public void run() {
            try {
                task.drain(null, session);
            } catch (Throwable e) {
                LOG.error("- ", e);
            }
        }

        private CancelRunnable(final TransientStore session, final MessageSender task) {
            this.session = session;
            this.task = task;
        }
    }

    private final class ConfigureRunnable implements Runnable {
        private final TransientStore session;
        private final MessageSender task;
        private final ActionListener callback;

        @Override
        public void run() {
            try {
                // context.get() needs a listener to be present; TaskRunFactory always passes one.
                task.send(null, session, callback, context.get().getStorage());
            } catch (Throwable e) {
                LOG.error("- ", e);
                // Anything thrown by send becomes a TEMPORARY error on this command's callback,
                // which pauses the listener if the command is still current.
                callback.onError(FailureType.TEMPORARY, e.getMessage());
            }
        }

        private ConfigureRunnable(final TransientStore session, final MessageSender task, final ActionListener callback) {
            this.session = session;
            this.task = task;
            this.callback = callback;
        }
    }

    private final class TaskCallback implements ActionListener {
        private final MessageSender task;
        private final ConfigurationItemType command;
        private final String commandName;
        /**
         * Set by onSuccess and read through isActive from other threads; volatile makes the write
         * visible to them.
         */
        private volatile boolean done;

        @Override
        public void onCancel() {
            clearCurrent(commandName, command);
            // startFallback is queued on the executor instead of being called here, so the next
            // node starts from an executor thread.
            scheduleFinish();
        }

        @Override
        public void onSuccess() {
            // Marks this callback active, which lets resume restart a paused run; an unpaused run
            // goes on with the next command at once.
            done = true;
            removeTask(command, task);
            retryIfReady();
        }

        @Override
        public void onError(final FailureType failureType, final String message) {
            // Ignored unless this is still the current command, so a late error after complete, a
            // cancel or a newer start changes nothing.
            if (isCurrent(commandName, command)) {
                removeTask(command, task);
                dispatchFailure(failureType, message);
            }
        }

        @Override
        public boolean isActive() {
            return done;
        }

        @Override
        public void onProgress(final Progress progress) {
            notifyProgress(commandName, command, progress);
        }

        @Override
        public void onMessage(final String message) {
            if (isCurrent(commandName, command)) {
                notifyMessage(commandName, command, message);
            }
        }

        @Override
        public void onWarning(final FailureType failureType, final String message) {
            if (isCurrent(commandName, command)) {
                // A warning takes the same failure path, but the sender stays registered.
                dispatchFailure(failureType, message);
            }
        }

        @Override
        public void onStart() {
            registerTask(command, task);
            // notifyCommandEnd calls the listener's notifyEvent, which marks the command applying;
            // notifyCommandStart (startSession) marks it idle.
            notifyCommandEnd(commandName, command);
        }

        private void scheduleFinish() {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    startFallback();
                }
            });
        }

        private void dispatchFailure(final FailureType failureType, final String message) {
            notifyFailure(commandName, command, failureType, message);

            // PERMANENT ends the run, TEMPORARY pauses the listener until a retry, and PARTIAL
            // keeps the recorded failure and goes on with the next node.
            switch (failureType) {
                case PERMANENT:
                    finishRun();
                    break;
                case TEMPORARY:
                    onFinish();
                    break;
                case PARTIAL:
                    startFallback();
                    break;
                default:
                    LOG.error("Unknown failure {}", failureType);
            }
        }

        private TaskCallback(MessageSender task,
                             ConfigurationItemType command,
                             String commandName) {
            this.task = task;
            this.command = command;
            this.commandName = commandName;
        }
    }
}
