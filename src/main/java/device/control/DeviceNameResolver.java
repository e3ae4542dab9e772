/*
 * Builds a device name from a "$"-delimited template and hands it to DeviceRenamer. Each template
 * piece that matches the name of one of the three resolvers (IP address, model, manufacturer) is
 * replaced by that resolver's output. Each resolver is given the mappings for its own section of
 * an INI rename file, whose path comes from DeviceRenameStorage. The rename file is re-read on
 * every call to isAllowedName, so edits take effect without a restart. A blank result is never
 * passed to the renamer.
 */
package device.control;

import com.google.inject.Inject;

import app.agent.IniParser;
import app.macro.IpAddressNameResolver;
import app.macro.ManufacturerNameResolver;
import app.macro.MappedValue;
import app.macro.ModelNameResolver;
import app.util2.KeyValueStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class DeviceNameResolver {
    private static final String NAME_SEPARATOR = ".";
    /**
     * Limit of two pieces keeps dots after the first one inside the value part: "model.A.B" splits
     * into "model" and "A.B".
     */
    private static final int MAX_SPLIT_PARTS = 2;
    private static final String DOLLAR_SEPARATOR = "$";

    private final DeviceRenamer deviceNameManager;
    private final DeviceRenameStorage deviceRenameStorage;
    private final IpAddressNameResolver ipAddressResolver;
    private final ModelNameResolver modelResolver;
    private final ManufacturerNameResolver manufacturerResolver;

    public static final Companion COMPANION = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(DeviceNameResolver.class);

    @Inject
    public DeviceNameResolver(DeviceRenamer deviceNameManager,
                              DeviceRenameStorage deviceRenameStorage,
                              IpAddressNameResolver ipAddressDeviceNameResolver,
                              ModelNameResolver modelDeviceNameResolver,
                              ManufacturerNameResolver manufacturerDeviceNameResolver) {

        this.deviceNameManager = deviceNameManager;
        this.deviceRenameStorage = deviceRenameStorage;
        this.ipAddressResolver = ipAddressDeviceNameResolver;
        this.modelResolver = modelDeviceNameResolver;
        this.manufacturerResolver = manufacturerDeviceNameResolver;
    }

    /**
     * Keyed by each resolver's own getName(), which is what template pieces are compared against;
     * the map is rebuilt on every call, including once per template piece.
     */
    private final Map<String, MappedValue> resolverMap() {
        return MapsKt.mapOf(TuplesKt.to(this.ipAddressResolver.getName(), this.ipAddressResolver), TuplesKt.to(this.modelResolver.getName(), this.modelResolver), TuplesKt.to(this.manufacturerResolver.getName(), this.manufacturerResolver));
    }

    /**
     * Groups INI keys by the text before the first dot. For example, "model.X1" = "Lobby" becomes
     * {"model": {"X1": "Lobby"}}. Insertion order is kept.
     */
    private final Map<String, Map<String, String>> readRenameMap() {
        Map<String, Map<String, String>> renameMap = new LinkedHashMap();
        KeyValueStore keyValueStore = readRenameFile();
        Iterable keys = keyValueStore.keys();

        for (Object key : (Iterable<?>) keys) {
            // Keys have the form "<resolver>.<value>"
            List<String> parts = StringsKt.split((String) key, new String[]{NAME_SEPARATOR}, false, MAX_SPLIT_PARTS);
            // A key with no dot is logged and skipped instead of failing the whole map.
            if (parts.size() < 2) {
                logger.warn("Invalid device rename map format. Skipping...");
            } else {
                String first = parts.get(0);
                String second = parts.get(1);

                Map<String, String> group = renameMap.get(first);
                if (group == null) {
                    group = new LinkedHashMap();
                    renameMap.put(first, group);
                }

                Map map = (Map) group;
                String stringValue = keyValueStore.getString((String) key);
                // A key with no value is stored with an empty string, so the inner map never holds
                // null.
                if (stringValue == null) {
                    stringValue = "";
                }
                map.put(second, stringValue);
            }
        }

        return renameMap;
    }

    /**
     * Parses the INI file at the configured path; an IOException is logged and yields an empty
     * store, which leaves every resolver without mappings.
     */
    private final KeyValueStore readRenameFile() {
        // Created up front but returned only when parsing fails.
        KeyValueStore keyValueStore2 = new KeyValueStore();
        try {
            return IniParser.parseIniFile(this.deviceRenameStorage.getFilePath());
        } catch (IOException exception) {
            logger.error("Failed to read " + this.deviceRenameStorage.getFilePath() + " file for device rename", exception);
            return keyValueStore2;
        }
    }

    private final String applyRenames(String deviceName) {
        Map<String, Map<String, String>> renameMap = this.readRenameMap();
        String string = StringsKt.trim(deviceName).toString();
        // A limit of 0 means no limit. With the trimmed template "$model$-$ip$", this gives "",
        // "model", "-", "ip", "", and the empty pieces are dropped below.
        List parts = StringsKt.split(string, new String[]{DOLLAR_SEPARATOR}, false, 0);

        String result = "";
        List<String> nonEmptyParts = new ArrayList<>();

        for (Object part : parts) {
            if (((String) part).length() > 0) {
                nonEmptyParts.add((String) part);
            }
        }

        // Parts naming a known resolver are replaced by its value, all others are kept as they are
        for (String part : nonEmptyParts) {
            MappedValue mappedValue = this.resolverMap().get(part);
            String resolvedValue = part;
            // Null when the rename file has no section for this piece; it is passed to resolve
            // unchanged.
            Map<String, String> mappedValues = renameMap.get(part);

            if (mappedValue != null) {
                String resolved = mappedValue.resolve(mappedValues);
                // When the resolver returns null, the literal piece text (for example "model")
                // stays in the name.
                if (resolved != null) {
                    resolvedValue = resolved;
                }
            }

            // Pieces are joined with no separator, so the "$" delimiters never appear in the
            // result: "$model$-$ip$" gives the model value, "-", then the IP value.
            result = result + resolvedValue;
        }

        return result;
    }

    /**
     * Returns the renamer's result for the resolved name, or false without renaming when the
     * resolved name is empty or whitespace.
     */
    public final boolean isAllowedName(String unresolvedDeviceName) {
        String resolvedName = this.applyRenames(unresolvedDeviceName);
        if (!StringsKt.isBlank(resolvedName)) {
            return this.deviceNameManager.renameDevice(resolvedName);
        }
        return false;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
