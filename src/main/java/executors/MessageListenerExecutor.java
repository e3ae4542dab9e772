/*
 * ExecutorService that forwards every task and query to a private single thread named
 * message-listener, and stops that thread on its own when the post-shutdown message arrives on the
 * MessageBus. The constructor subscribes the instance, receive turns the shutdown message into
 * shutdown, and both shutdown variants unsubscribe before stopping the delegate, so the
 * subscription ends together with the thread.
 */
package executors;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

import com.google.inject.Inject;

import compat.AlarmHelper;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executor service proxy with MessageReceiver to consume shutdown event and shutdown executor.
 */
public class MessageListenerExecutor implements ExecutorService, MessageReceiver, AutoCloseable {
    private static final String POST_SHUTDOWN_EVENT = "net.quaritor.mobicontrol.lifecycle.post_shutdown"; //Shutdown event of agent
    /**
     * Each instance owns its own thread; field initializers run before the constructor body, so
     * the delegate exists before subscribe exposes this object to the bus.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "message-listener"));
    private final MessageBus eventBus;

    @Inject
    MessageListenerExecutor(MessageBus eventBus) {
        // Must be assigned before subscribe, which reads this field.
        this.eventBus = eventBus;
        subscribe();
    }

    private void subscribe() {
        eventBus.subscribe(POST_SHUTDOWN_EVENT, this);
    }

    private void unsubscribe() {
        eventBus.unsubscribe(POST_SHUTDOWN_EVENT, this);
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    @Override
    public void close() {
        AlarmHelper.closeQuietly(this);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return executor.invokeAll(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return executor.invokeAny(tasks);
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public void receive(Message2 message) {
        // Other destinations are ignored; on a match, shutdown also removes this receiver's
        // subscription.
        if (POST_SHUTDOWN_EVENT.equals(message.getDestination())) {
            shutdown();
        }
    }

    @Override
    public void shutdown() {
        // Lets queued tasks finish without waiting; pair with awaitTermination to block until the
        // thread ends.
        unsubscribe();
        executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Attempts to interrupt running work and returns the tasks that never started, as reported
        // by the delegate.
        unsubscribe();
        return executor.shutdownNow();
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        // Every submit variant returns the delegate's Future; after shutdown the delegate's
        // default abort policy throws RejectedExecutionException.
        return executor.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        return executor.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return executor.invokeAny(tasks, timeout, unit);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return executor.submit(task, result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
