/*
 * Drives cellular data-usage collection from network-state results and a repeating timer. start
 * subscribes to the shutdown message and resets the current network. The first onResult after that
 * sets up collection if the network is cellular; later results go through handleNetworkChange,
 * which starts or stops a one-thread scheduled executor that calls collectUsageNow every two
 * minutes. The state the timer, the bus and network callbacks share (currentNetwork,
 * collectionExecutor, listenerRegistered) is mostly changed inside synchronized methods. stop
 * undoes start, and subclasses change behaviour through the protected hooks.
 */
package app.datausage;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.collection.CollectorException;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageListener;

import app.serial.SerialBuffer;

import data.usage.NetworkType;
import data.usage.NetworkTypeResolver;
import data.usage.UsageListener;
import data.usage.UsageResultConsumer;
import data.usage.UsageStatsProvider;

import data.usage2.AbstractUsageCollector;
import data.usage2.DeviceUsageCollector;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors network state changes and periodically collects cellular data usage
 * while the device is on a cellular network.
 */
@MessageListener
public class DataUsageMonitor implements DataUsageController, UsageResultConsumer {
    /**
     * Two minutes. It is used both as the first delay and as the gap between the end of one run
     * and the start of the next.
     */
    private static final long COLLECTION_INTERVAL_MS = 120000;

    private static final Logger LOG = LoggerFactory.getLogger(DataUsageMonitor.class);

    private final MessageBus messageBus;
    private final DeviceUsageCollector diffCalculator;
    private final UsageStatsProvider usageReader;
    private final UsageListener receiverRegistry;
    private final NetworkTypeResolver networkChangeSource;

    /**
     * True while subscribed to the shutdown events. It also acts as the "already started" flag
     * that start checks; stop clears it so start can run again.
     */
    private boolean listenerRegistered;

    //current network type
    private NetworkType currentNetwork;

    /**
     * Absent whenever no periodic collection is running. startCollectionThread fills it and
     * stopCollectionThread empties it, both under the instance lock.
     */
    private Optional<ScheduledExecutorService> collectionExecutor = Optional.absent();

    @Inject
    DataUsageMonitor(final UsageListener receiverRegistry,
                     final NetworkTypeResolver networkChangeSource,
                     final MessageBus messageBus,
                     final UsageStatsProvider usageReader,
                     final DeviceUsageCollector diffCalculator) {

        this.receiverRegistry = receiverRegistry;
        this.networkChangeSource = networkChangeSource;
        this.messageBus = messageBus;
        this.diffCalculator = diffCalculator;
        this.usageReader = usageReader;

        this.listenerRegistered = false;
    }

    private void releaseUsageReader() {
        usageReader.release();
    }

    @VisibleForTesting
    static Logger getLogger() {
        return LOG;
    }

    @VisibleForTesting
    protected void onCellularDisconnected() {
        LOG.debug("don't calculate data when cellular is disconnected");
    }

    private void onTetheringEnabled() {
        LOG.debug("tethering turned on. Calculating diff");
        getDiffCalculator().collect();
    }

    @VisibleForTesting
    protected void onTetheringDisconnected() {
        LOG.debug("don't calculate data when tethering is disconnected");
    }

    /**
     * registerListeners and unregisterListeners loop over this list, but receive only acts on the
     * one literal type it checks, so a type added in an override also needs handling there.
     */
    protected String[] getShutdownEvents() {
        return new String[] {
                "net.quaritor.mobicontrol.service.shut_down",
        };
    }

    /**
     * The diff is calculated before the timer starts. A network that is not cellular leaves
     * currentNetwork null, so every later result tries to set up again until a cellular network
     * shows up.
     */
    private void initializeForNetwork(final NetworkType net) {
        if (net.isCellular()) {
            LOG.debug("Initialize TEM collection: {}", net);
            calculateDiff();
            startCollectionThread();
            setCurrentNetwork(net);
        } else {
            LOG.debug("Don't initialize TEM as current network type is {}", net);
        }
    }

    private void registerListeners() {
        // The guard makes repeated calls subscribe only once, which keeps each bus subscription
        // paired with exactly one unsubscribe.
        if (!listenerRegistered) {
            for (final String message : getShutdownEvents()) {
                getMessageBus().subscribe(message, this);
            }
            listenerRegistered = true;
        }
    }

    private void unregisterListeners() {
        if (listenerRegistered) {
            for (final String message : getShutdownEvents()) {
                getMessageBus().unsubscribe(message, this);
            }
            listenerRegistered = false;
        }
    }

    /**
     * The checks run in a fixed order (cellular connected, cellular disconnected, tethering
     * connected, tethering disconnected), and only the first that matches runs. For example, a
     * checker that reports both cellular connected and tethering connected only triggers
     * onCellularEnabled. newNet is recorded afterwards in every case.
     */
    private void handleNetworkChange(final NetworkStateChecker nsc, final NetworkType newNet) {

        final Logger logger = getLogger();
        logger.debug(nsc.toString());

        if (nsc.isCellularConnected()) {
            onCellularEnabled();
            startCollectionThread();
            logger.debug("mobile turned on, starting internal collection thread");
        } else if (nsc.isCellularDisconnected()) {
            onCellularDisconnected();
            stopCollectionThread();
            setCurrentNetwork(null);
            logger.debug("mobile turned off, stopping internal collection thread");
        } else if (nsc.isTetheringConnected()) {
            onTetheringEnabled();
        } else if (nsc.isTetheringDisconnected()) {
            onTetheringDisconnected();
        }

        setCurrentNetwork(newNet);
    }

    private synchronized void setCurrentNetwork(final NetworkType currentNetwork) {
        this.currentNetwork = currentNetwork;
    }

    @VisibleForTesting
    protected synchronized void stopCollectionThread() {
        LOG.debug("stopping internal data collection thread");
        if (collectionExecutor.isPresent()) {
            collectionExecutor.get().shutdownNow();
            collectionExecutor = Optional.absent();
        }
    }

    @VisibleForTesting
    synchronized boolean isListenerRegistered() {
        return listenerRegistered;
    }

    protected void onCellularEnabled() {
        LOG.debug("cellular turned on. Calculating diff");
        getDiffCalculator().collect();
    }

    /**
     * Runs on the timer thread as well as from callers. Because it is synchronized, a run waits
     * for any onResult or stop in progress.
     */
    public synchronized void collectUsageNow() {
        if (isCellularNetwork()) {
            getDiffCalculator().collect();
        }
    }

    @Override
    public synchronized void onResult(final NetworkStateChecker nsc) {
        final NetworkType newNet = networkChangeSource.getNetworkType();
        LOG.debug("curNet: {}; newNet: {}", currentNetwork, newNet);

        if (currentNetwork == null) {

            initializeForNetwork(newNet);
            return;
        }

        handleNetworkChange(nsc, newNet);
    }


    @VisibleForTesting
    protected synchronized void startCollectionThread() {
        // Returns early if a timer is already running, so repeated cellular-connected results
        // never stack executors.
        if (collectionExecutor.isPresent()) {
            return;
        }

        final Runnable collector = new Runnable() {
            @Override
            public void run() {
                getLogger().debug("collecting data usage from repeating runnable task");
                collectUsageNow();
            }
        };

        // A single thread means runs never overlap; each one blocks on the monitor lock inside
        // collectUsageNow.
        final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
        collectionExecutor = Optional.of(scheduledExecutor);

        final long interval = getCollectionIntervalMs();
        // Under ScheduledExecutorService rules, an exception thrown out of one run cancels all
        // later runs. With the 120000 ms default, the first run happens two minutes after this
        // call.
        scheduledExecutor.scheduleWithFixedDelay(collector, interval, interval, TimeUnit.MILLISECONDS);

        LOG.debug("started internal data collection thread");
    }

    @Override
    public final synchronized void start(final NetworkType currentNetStatus) {
        // A second call only logs and returns, leaving subscriptions, the timer and the current
        // network unchanged. The check reads listenerRegistered, which startListening sets through
        // registerListeners.
        if (listenerRegistered) {
            LOG.error("Not expected state. Data Traffic Monitor should not be started twice or more");
            return;
        }

        LOG.debug("init and listenerRegistered: {}", listenerRegistered);
        startListening();
    }

    @VisibleForTesting
    protected boolean isCellularNetwork() {
        return currentNetwork.isCellular();
    }

    @Override
    public synchronized SerialBuffer collectUsage(final NetworkType networkType) throws CollectorException {
        LOG.debug("collectUsage [{}]", networkType);
        return usageReader.createConnection(networkType);
    }

    @VisibleForTesting
    protected void unregisterReceiver() {
        receiverRegistry.addListener(this);
    }

    @VisibleForTesting
    protected void onDeviceShutdown() {
        stopCollectionThread();
    }


    protected void cleanUpReceivers() {
        unregisterReceiver();
    }

    @VisibleForTesting
    protected void startListening() {
        // Clearing the network before registering makes the first result after start do a full
        // setup rather than a change comparison.
        setCurrentNetwork(null);
        registerReceiver();
        registerListeners();
    }

    protected void registerReceiver() {
        receiverRegistry.removeListener(this);
    }

    @VisibleForTesting
    public long getCollectionIntervalMs() {
        return COLLECTION_INTERVAL_MS;
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    @VisibleForTesting
    protected void calculateDiff() {
        getDiffCalculator().collect();
    }


    AbstractUsageCollector getDiffCalculator() {
        return diffCalculator;
    }

    @Override
    public final void receive(final Message2 message) {
        LOG.debug("message: {}", message.getPayload());
        if (message.hasType("net.quaritor.mobicontrol.service.shut_down")) {
            onDeviceShutdown();
        }
    }

    @Override
    public final synchronized void stop() {
        LOG.debug("listenerRegistered: {}", listenerRegistered);
        unregisterListeners();
        stopCollectionThread();
        releaseUsageReader();
        cleanUpReceivers();
    }
}
