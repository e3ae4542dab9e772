/*
 * Parses a delta package list message into per-package settings and install-order data, builds a
 * descriptor with a numeric install position for each package, publishes the pending list and
 * saves every descriptor. The message buffer holds one leading string, which is skipped, then one
 * settings string per package, with the count taken from the repeat count. After that come any
 * number of strings whose entries are merged into one store of ordering data. Ordering keys are
 * per container, and each holds a comma-separated list of package ids.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

import packager.PackageDescriptor;
import packager.PackageDescriptorFactory;
import packager.PackageStore;
import packager.PendingPackageListBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.storage2.PathProvider;

import net.quaritor.comm.DeltaPackageListMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.CommException;

/**
 * The class {@code DeltaPackageListHandler} hold comm handler for DELTA_PACKAGE_LIST_MSG
 */
public class DeltaPackageListHandler extends MessageHandlerBase<DeltaPackageListMsg> {
    /**
     * Prefix of the package-id key: the package at 1-based position n keeps its id under "Pck" +
     * n, for example "Pck3".
     */
    private static final String KEY_PKG = "Pck";
    /**
     * Base of the per-container order key. Container "0" uses it bare, and other containers add
     * "_" and their id.
     */
    private static final String KEY_PACKAGE_ORDER = "InstallOrder";
    private static final Logger LOGGER = LoggerFactory.getLogger(DeltaPackageListHandler.class);

    private final PackageStore packageProcessor;
    private final PathProvider environment;
    private final PendingPackageListBuilder packageListNotifier;
    private final PackageDescriptorFactory packageDescriptorFactory;

    @Inject
    public DeltaPackageListHandler(MessageBus messageBus,
                                   PackageStore packageProcessor,
                                   PathProvider environment,
                                   PendingPackageListBuilder packageListNotifier,
                                   PackageDescriptorFactory packageDescriptorFactory) {
        super(messageBus);
        this.environment = environment;
        this.packageProcessor = packageProcessor;
        this.packageListNotifier = packageListNotifier;
        this.packageDescriptorFactory = packageDescriptorFactory;
    }

    /**
     * Numbers packages across all containers with one shared counter, so positions keep rising
     * from one container to the next instead of restarting. Example: containers "0" then "7", with
     * InstallOrder="a,b" and InstallOrder_7="c", give a=0, b=1, c=2. Containers are numbered in
     * the iteration order of the given collection.
     */
    private static Map<String, Map<String, Integer>> buildContainerInstallOrderMap(final Iterable<String> containers,
                                                                                   final KeyValueStore settings) {
        final ConcurrentHashMap<String, Map<String, Integer>> containerInstallOrder = new ConcurrentHashMap<>();
        int counter = 0;
        for (final String containerId : containers) {
            String orderKey = KEY_PACKAGE_ORDER;
            if (!"0".equals(containerId)) {
                orderKey += "_" + containerId;
            }
            final Map<String, Integer> installOrderMap = new ConcurrentHashMap<>();
            final String[] packageInstallationOrderList = StringUtils.split(settings.getString(orderKey), ",").toArray(new String[0]);
            for (final String packageId : packageInstallationOrderList) {
                // If an id appears twice in one list, its later position wins because put
                // overwrites, and the counter still advances for both.
                installOrderMap.put(packageId, counter++);
            }
            containerInstallOrder.put(containerId, installOrderMap);
        }
        return containerInstallOrder;
    }

    /**
     * Gives one entry per distinct ContainerId across all packages; repeated ids collapse into
     * their first occurrence.
     */
    private static Collection<String> buildUniqueContainerList(final Collection<KeyValueStore> packages) {
        // preserve the order in which the containers are encountered
        final Collection<String> uniqueContainers = new LinkedHashSet<>();
        for (final KeyValueStore packageSettings : packages) {
            uniqueContainers.add(packageSettings.getString("ContainerId"));
        }
        return uniqueContainers;
    }

    /**
     * Looks up each package's position by its container and id. A package whose container has no
     * order map, or that is absent from that map, is logged and gets position 0, the same position
     * as the first listed package.
     */
    private List<PackageDescriptor> createPackageDescriptorList(Map<Integer, KeyValueStore> packageKeyValueStores, final KeyValueStore otherPackageParameters) {
        final Map<String, Map<String, Integer>> containerInstallOrder = buildContainerInstallOrderMap(
                buildUniqueContainerList(packageKeyValueStores.values()), otherPackageParameters);
        List<PackageDescriptor> packageDescriptorList = new ArrayList<>();
        for (Map.Entry<Integer, KeyValueStore> pair : packageKeyValueStores.entrySet()) {
            final KeyValueStore packageSettings = pair.getValue();
            final String containerId = packageSettings.getString("ContainerId");
            // The map key is the 1-based position set by readPackageData, so it matches the "Pck"
            // + n key inside each entry.
            final String packageId = packageSettings.getString(KEY_PKG + pair.getKey());
            int packageInstallOrder = 0;
            final Map<String, Integer> packageInstallationOrder = containerInstallOrder.get(containerId);
            if ((packageInstallationOrder == null) || !packageInstallationOrder.containsKey(packageId)) {
                LOGGER.warn("Missing installation order information for container ID {} and package {}", containerId, packageId);
            } else {
                packageInstallOrder = packageInstallationOrder.get(packageId);
            }

            // build descriptor
            final PackageDescriptor packageDescriptor = packageDescriptorFactory.fromProperties(packageId, packageSettings, packageInstallOrder, environment);
            packageDescriptorList.add(packageDescriptor);
        }
        return packageDescriptorList;
    }

    /**
     * Saves each descriptor in list order.
     */
    private void processPackages(List<PackageDescriptor> packageList) {
        for (final PackageDescriptor descriptor : packageList) {
            packageProcessor.saveDescriptor(descriptor);
            LOGGER.debug("package: {}", descriptor);
        }
    }

    /**
     * Consumes every string left in the buffer and merges each parsed store into one. With nothing
     * left, it returns an empty store, so every package falls back to position 0.
     */
    private static KeyValueStore readInstallOrderData(SerialBuffer buffer) throws IOException {
        final KeyValueStore keyValueStore = new KeyValueStore();
        while (buffer.remaining() > 0) {
            String keyValueString = buffer.readString();
            keyValueStore.putAll(new KeyValueStore(keyValueString));
        }
        return keyValueStore;
    }

    /**
     * Reads exactly the given number of strings after the skipped one. A count of 0 or less reads
     * nothing more and returns an empty map.
     */
    private static Map<Integer, KeyValueStore> readPackageData(int repeatablePackageListSize, SerialBuffer buffer) throws IOException {
        // the leading string is skipped
        buffer.readString();

        final Map<Integer, KeyValueStore> packageKeyValueStore = new HashMap<>();
        // Starts at 1 to match the "Pck" + n key used in each package entry.
        for (int packageIndex=1; packageIndex<=repeatablePackageListSize; packageIndex++) {
            final KeyValueStore parameters = new KeyValueStore(buffer.readString());
            packageKeyValueStore.put(packageIndex, parameters);
        }
        return packageKeyValueStore;
    }

    @Override
    public void handle(DeltaPackageListMsg msg) throws CommException {
        try {
            // The buffer is read in sequence, so the package data must be read before the
            // install-order data that follows it.
            final SerialBuffer buffer = msg.getDestination();
            final Map<Integer, KeyValueStore> packageKeyValueStore = readPackageData(msg.getRepeatCount(), buffer);

            final KeyValueStore keyValueStore = readInstallOrderData(buffer);

            final List<PackageDescriptor> packageDescriptorList = createPackageDescriptorList(packageKeyValueStore, keyValueStore);

            // The pending list is published from the raw per-package stores, before any descriptor
            // is saved.
            packageListNotifier.publishPendingPackages(packageKeyValueStore);
            processPackages(packageDescriptorList);
        } catch (IOException e) {
            LOGGER.error("Invalid DELTA_PACKAGE_LIST_MSG", e);
        }
        // Answered only when the message is a request, whether or not parsing succeeded.
        if (msg.isRequest()) {
            sendResponse(msg);
        }
    }
}
