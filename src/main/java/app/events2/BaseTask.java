/*
 * Runs a batch of configuration commands as one task. start and restart refill an EventDispatcher
 * queue from the policy and the pending commands, add helper commands the batch needs (device
 * admin, network connection, APK install), then hand the queue to TaskRunFactory for a TaskRun
 * that executes it. One run is held at a time; the lifecycle methods forward to it and do nothing
 * when there is none. A finished run calls back into complete, which drops the run and clears the
 * queue.
 */
package app.events2;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.enrollment4.ConfigurationItemType;
import app.function.Predicate2;
import app.messagebus.MessageBus;
import app.stream.FluentStream;
import app.policy.AgentConfiguration;
import app.policy.Vendor2;

public abstract class BaseTask implements Task2 {
    /**
     * Any of these types in the queue makes runChecks add a NETWORK_CONNECTION command.
     */
    private static final Set<ConfigurationItemType> networkCommandTypes = Sets.newHashSet(ConfigurationItemType.WIFI,
                                                                                          ConfigurationItemType.WIFI802D_MOTOROLA,
                                                                                          ConfigurationItemType.WIFI_ON_OFF,
                                                                                          ConfigurationItemType.APN);

    private final AgentConfiguration reporter;
    private final DeviceAdministrationManager adminManager;
    private final TaskRunFactory runFactory;
    private final EventDispatcher commandQueue;
    /**
     * Absent before the first start and again after complete; each method below reads it once into
     * a local so it acts on a single run.
     */
    private Optional<TaskRun> currentRun = Optional.absent();

    public BaseTask(final Map<ConfigurationItemType, ConfigurationItemType> pairedCommands,
                    final Map<ConfigurationItemType, PipelineFactory>  taskFactories,
                    AgentConfiguration reporter,
                    DeviceAdministrationManager adminManager,
                    ExecutorService executor,
                    MessageBus messageBus) {
        this.reporter = reporter;
        this.adminManager = adminManager;
        this.runFactory = new TaskRunFactory(pairedCommands, taskFactories, executor, messageBus);
        this.commandQueue = new EventDispatcher(taskFactories);
    }

    @Override
    public final boolean isRunning() {
        TaskRun run = currentRun.orNull();
        // A paused run counts as started but not running.
        return run != null && !run.isPaused();
    }

    @Override
    public void addCommands(final Collection<Command2> reset) {
        // An empty collection is skipped, so this path never calls dispatchAll with an empty
        // array.
        if (!reset.isEmpty()) {
            addCommandArray(reset.toArray(new Command2[reset.size()]));
        }
    }

    @Override
    public AgentConfiguration getReporter() {
        return reporter;
    }

    @Override
    public final void cancel() {
        TaskRun run = currentRun.orNull();
        if (run != null) {
            run.cancel();
        }
    }

    @Override
    public final void complete() {
        TaskRun run = currentRun.orNull();
        if (run != null) {
            // The run is dropped before run.complete is called, so a repeated complete, such as
            // one arriving through the run's completion handler, finds no run and does nothing.
            currentRun = Optional.absent();
            commandQueue.clear();
            run.complete();
        }
    }

    @Override
    public final void start(final String policy, final SessionListener listener) {
        // Order matters: the queue is emptied, policy and pending commands are added, and only
        // then do the checks see the full batch and add their own commands.
        commandQueue.clear();
        addCommands(loadCommands(policy));
        addCommands(getPendingCommands());
        runChecks(commandQueue);
        startRun(listener);
    }

    @Override
    public void addCommandArray(final Command2... reset) {
        commandQueue.dispatchAll(reset);
    }

    @Override
    public final void retry() {
        TaskRun run = currentRun.orNull();
        if (run != null) {
            run.retryNow();
        }
    }

    @Override
    public Collection<Object[]> getCommandSummary() {
        TaskRun run = currentRun.orNull();
        if (run != null) {
            Collection<Object[]> result = new ArrayList<Object[]>();

            // Each history node becomes a two-element array of its uuid and its type; with no run
            // the result is an empty list.
            for (EventNode node : run.getCommandHistory()) {
                Object[] param = new Object[2];
                param[0] = node.getUuid();
                param[1] = node.getType();
                result.add(param);
            }

            return result;
        }

        return Collections.emptyList();
    }

    @Override
    public final void restart(final SessionListener listener) {
        commandQueue.clear();
        addCommands(getPendingCommands());
        runChecks(commandQueue);
        startRun(listener);
    }

    @Override
    public final boolean isCompleted() {
        TaskRun run = currentRun.orNull();
        // Having no run counts as completed, so before start isCompleted is true while isStarted
        // is false.
        return run == null || run.isFinished();
    }

    @Override
    public final boolean isStarted() {
        return currentRun.isPresent();
    }

    @Override
    public final void pause() {
        TaskRun run = currentRun.orNull();
        if (run != null) {
            run.pause();
        }
    }

    @Override
    public final void resume() {
        TaskRun run = currentRun.orNull();
        if (run != null) {
            run.resume();
        }
    }

    private static boolean needsDeviceAdmin(final Collection<Command2> commands, final Vendor2 vendor) {
        return anyDeviceAdminNeeded(commands, vendor);
    }

    private void checkDeviceAdmin() {
        // Optional.of rejects null, so the configuration must supply a vendor here.
        Optional<Vendor2> vendor = Optional.of(reporter.getConfiguration().getVendor());

        // DEVICE_ADMIN is added only when admin is inactive and some grouped command's type
        // reports that it needs device admin for this vendor.
        if (!adminManager.isAdminActive() && hasMatchingCommand(commandQueue.getAllGroupedEvents(), vendor)) {
            addCommandArray(Command2.of(ConfigurationItemType.DEVICE_ADMIN));
        }
    }

    private void checkNetworkConnection(final EventDispatcher queue) {
        if (hasNetworkCommand(queue)) {
            addCommandArray(Command2.of(ConfigurationItemType.NETWORK_CONNECTION));
        }
    }

    private void checkApkInstall(EventDispatcher queue) {
        // Copies the enrollment resource events into a list of its own before scanning them.
        Collection<Command2> appInstalls = new ArrayList<Command2>();
        appInstalls.addAll(queue.getEnrollmentResourceEvents());

        // Adds a single APK install command when any resource argument refers to an .apk file
        FluentStream.from(appInstalls).firstMatch(new Predicate2<Command2>() {
            @Override
            public Boolean invoke(final Command2 command2) {
                String[] args = command2.getArgs();
                for (String arg : args) {
                    // Lower-casing with a fixed locale makes the test ignore case: the argument
                    // "Setup.APK" becomes "setup.apk" and matches.
                    if (arg.toLowerCase(Locale.ENGLISH).contains(".apk")) {
                        BaseTask.this.addCommandArray(Command2.of(ConfigurationItemType.RESOURCE_INSTALL_APK));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * By default a policy yields no commands, so unless this is overridden, start runs only the
     * pending ones.
     */
    protected Collection<Command2> loadCommands(final String policy) {
        return Collections.emptyList();
    }

    protected abstract Collection<Command2> getPendingCommands();

    /**
     * The checks run in this order on the same queue, so a command added by one is visible to the
     * next.
     */
    protected void runChecks(EventDispatcher queue) {
        checkDeviceAdmin();
        checkNetworkConnection(queue);
        checkApkInstall(queue);
    }

    private static boolean hasNetworkCommand(EventDispatcher queue) {
        return FluentStream.from(queue.getSortedGroups())
                .anyMatch(new Predicate2<EventDispatcher.EventGroup>() {
                    public Boolean invoke(final EventDispatcher.EventGroup param) {
                        return networkCommandTypes.contains(param.getType());
                    }
                });
    }

    private void startRun(SessionListener listener) {
        // The completion handler and currentRun are set before run.start because a run with an
        // empty chain finishes inside start and calls complete, which must find this run to drop
        // it.
        TaskRun run = runFactory.createRun(commandQueue, listener);
        run.setCompletionHandler(new CompletionCallback());
        currentRun = Optional.of(run);
        run.start();
        listener.clearAll();
    }

    private static boolean hasMatchingCommand(Collection<List<Command2>> grouped, final Optional<Vendor2> vendor) {
        return vendor.isPresent() && FluentStream.from(grouped).anyMatch(new Predicate2<List<Command2>>() {
            public Boolean invoke(final List<Command2> commands) {
                return needsDeviceAdmin(commands,vendor.get());
            }
        });
    }

    private static boolean anyDeviceAdminNeeded(Collection<Command2> items, final Vendor2 vendor) {
        return FluentStream.from(items).anyMatch(new Predicate2<Command2>() {
            public Boolean invoke(final Command2 value) {
                return value.getType().isDeviceAdminNeeded(vendor);
            }
        });
    }

    /**
     * Links a run's completion back to complete, so the finished run is dropped and the queue is
     * cleared.
     */
    private class CompletionCallback implements Task3 {
        @Override
        public void invoke() {
            BaseTask.this.complete();
        }
    }
}
