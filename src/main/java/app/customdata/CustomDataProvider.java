/*
 * Reads custom data values through scheme handlers and collects error messages alongside the
 * values. groupByFilePath splits the source's entries by file path, with every non-FILE item under
 * one null key. readAllItems then skips a path whose file is missing and reads each remaining
 * group with readValues, which looks up the handler for each item's scheme. getAll posts the
 * collected errors to the message bus, getSnapshotData only returns values, and getEntry loads a
 * single item parsed from a uri.
 */
package app.customdata;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.inject.Inject;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import app.messagebus.MessageBus;
import app.util2.FileUtils2;
import comm.messages.LogEventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDataProvider implements CustomDataManager {

    private static final Logger LOG = LoggerFactory.getLogger(CustomDataProvider.class);

    /**
     * Keyed by the string from CustomDataItem.getScheme(); a scheme with no entry makes
     * getSchemeHandler throw CustomDataException.
     */
    private final Map<String, CustomDataSchemeHandler> schemeHandlers;
    private final CustomDataSource dataSource;
    private final BusMessageFactory messageFactory;
    private final MessageBus notifier;

    @Inject
    public CustomDataProvider(Map<String, CustomDataSchemeHandler> schemeHandlers, CustomDataSource dataSource, BusMessageFactory messageFactory, MessageBus notifier) {
        super();
        this.schemeHandlers = schemeHandlers;
        this.dataSource = dataSource;
        this.messageFactory = messageFactory;
        this.notifier = notifier;
    }

    /**
     * ArrayListMultimap accepts a null key and keeps insertion order within each key, so all
     * non-file items form one group in source order.
     */
    private Multimap<String, CustomDataItem> groupByFilePath() {
        Multimap<String, CustomDataItem> itemsGroupByFile = ArrayListMultimap.create();
        for (CustomDataItem item : dataSource.getEntries()) {
            if (item.getSchemeType() == CustomDataItem.Scheme.FILE) {
                itemsGroupByFile.put(item.getPath(), item);
            } else {
                itemsGroupByFile.put(null, item);
            }
        }
        return itemsGroupByFile;
    }

    private CustomDataSchemeHandler getSchemeHandler(String scheme) throws CustomDataException {
        // An unknown scheme becomes a CustomDataException, which callers catch and turn into an
        // error message instead of a failed read.
        if (!schemeHandlers.containsKey(scheme)) {
            throw new CustomDataException("Unsupported custom data scheme " + scheme);
        }
        return schemeHandlers.get(scheme);
    }

    /**
     * Accumulates values and error messages; merge appends the other result's lists in order.
     */
    private static class ReadResult {

        List<CustomData> values = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        public void merge(ReadResult other) {
            values.addAll(other.values);
            errors.addAll(other.errors);
        }
    }

    private ReadResult readValues(String filePath, Collection<CustomDataItem> items) {
        ReadResult result = new ReadResult();
        // Per-item errors are held apart so they can be dropped when the whole group fails.
        List<String> errors = new ArrayList<>();
        for (CustomDataItem item : items) {
            try {
                result.values.add(readValue(item));
            } catch (CustomDataException e) {
                LOG.error("Failed to read custom data value!", e);
                errors.add(e.getMessage());
            }
        }
        // If every item fails, one summary error replaces the per-item messages: 3 items with 3
        // failures give only "Failed to fetch anything from: <path>", while 3 items with 1 failure
        // give that one message. readAllItems never passes an empty group, because a multimap key
        // exists only with values.
        if (errors.size() == items.size()) {
            String error = String.format("Failed to fetch anything from: %s", filePath == null ? "stored custom data" : filePath);
            LOG.error(error);
            result.errors.add(error);
        } else {
            result.errors.addAll(errors);
        }
        return result;
    }

    /**
     * Items are grouped by file path, so a missing file is checked and reported once for all of its items.
     */
    private ReadResult readAllItems() {
        ReadResult result = new ReadResult();
        Multimap<String, CustomDataItem> itemsGroupByFile = groupByFilePath();
        Set<String> filePaths = itemsGroupByFile.keySet();

        for (String filePath : filePaths) {
            // The null key holds non-file items, so it skips the existence check.
            if (filePath != null && !FileUtils2.fileExists(filePath)) {
                String error = String.format("Unable to read file at specified path: %s", filePath);
                LOG.error(error);
                result.errors.add(error);
                continue;
            }

            result.merge(readValues(filePath, itemsGroupByFile.get(filePath)));
        }
        return result;
    }

    private CustomData readValue(CustomDataItem item) throws CustomDataException {
        return getSchemeHandler(item.getScheme()).load(item);
    }

    /**
     * Every error is posted as DEVICE_ERROR at WARN level.
     */
    private void reportError(String errorMessage) {
        notifier.post(messageFactory.createMessageWithLevel(errorMessage, LogEventType.DEVICE_ERROR, LogLevel.WARN));
    }

    private void reportErrors(Iterable<String> errors) {
        for (String error : errors) {
            reportError(error);
        }
    }

    @Override
    public List<CustomData> getAll() {
        // Same read as getSnapshotData, but errors are also posted to the bus.
        ReadResult result = readAllItems();
        reportErrors(result.errors);
        return result.values;
    }

    @Override
    public List<CustomData> getSnapshotData() {
        // Errors are logged during the read but are not posted to the bus here.
        ReadResult result = readAllItems();
        return result.values;
    }

    @Override
    public CustomData getEntry(String uri, String itemName) {
        try {
            // Both a parse failure and a handler failure land in the catch below, which logs,
            // posts and returns an EmptyCustomDataValue for the uri.
            CustomDataItem item = CustomDataUriParser.parse(itemName, uri);
            return getSchemeHandler(item.getScheme()).load(item);
        } catch (CustomDataException e) {
            LOG.error("Failed to read custom data value from Uri!", e);
            reportError(e.getMessage());
            return new EmptyCustomDataValue(uri, "");
        }
    }
}
