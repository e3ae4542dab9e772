/*
 * Parses the key-value metadata string at the start of the package payload into typed fields,
 * filling in defaults for absent keys. It also checks the platform and processor names against the
 * known enums. PackageReader builds it from the payload's first string and uses numberOfChunks to
 * size and bound the chunk table loop, so a missing or zero count yields no chunks.
 */
package app.pcg;

import com.google.common.base.Optional;

import app.util2.KeyValueStore;

import java.util.EnumSet;
import java.util.Set;

public class PackageHeader {
    private static final String version_key = "verstr";

    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_PROCESSOR = "processor";
    public static final String KEY_OS_VERSION = "osver";
    public static final String KEY_NUM_PACKS = "numpacks";
    public static final String KEY_EXTRA_SIZE = "extrasize";
    public static final String KEY_PROMPT = "prompt";
    public static final String KEY_PROMPT_MSG = "promptmsg";
    public static final String KEY_WRAPPER_VERSION = "wrapver";

    /**
     * Both sets hold every enum constant, so a support check passes whenever the name resolves to
     * any constant.
     */
    private static final Set<PackagePlatform> PLATFORMS = EnumSet.allOf(PackagePlatform.class);
    private static final Set<PackageProcessor> PROCESSORS = EnumSet.allOf(PackageProcessor.class);

    // Package's metadata values.
    private final String platform;
    private final String processor;
    private final String osVersion;
    private final String versionString;
    /**
     * These are boxed types, but they are filled from readInt and readLong, which return
     * primitives, so neither is ever null.
     */
    private final Integer numberOfChunks;
    private final Long extraSize;
    private final boolean prompt;
    private final String promptMessage;
    private final String wrapperVersion;

    /**
     * Only toString reports this value.
     */
    private final int apiLevel;

    /**
     * Parse the package header from its metadata string.
     */

    public PackageHeader(String packageMetadata, int apiLevel) {

        this.apiLevel = apiLevel;
        KeyValueStore metadata = new KeyValueStore(packageMetadata);

        platform = metadata.getString(KEY_PLATFORM);
        processor = metadata.getString(KEY_PROCESSOR);
        osVersion = metadata.getString(KEY_OS_VERSION);
        versionString = metadata.getString(version_key);
        // A missing count or size defaults to 0, and a missing prompt flag defaults to false.
        numberOfChunks = readInt(metadata, KEY_NUM_PACKS);
        extraSize = readLong(metadata, KEY_EXTRA_SIZE);
        prompt = readBoolean(metadata, KEY_PROMPT);

        final String promptMessageText = readString(metadata, KEY_PROMPT_MSG);
        // An absent prompt message becomes the empty string, so callers need no null check.
        promptMessage = (promptMessageText == null ? "" : promptMessageText);
        final String wrapperVersionNumber = readString(metadata, KEY_WRAPPER_VERSION);
        // A stored number gets a ".0" suffix, so "2" becomes "2.0". With no value the version is
        // "1.0".
        wrapperVersion = (wrapperVersionNumber == null ? "1.0" : wrapperVersionNumber + ".0");
    }

    /**
     * A null from findInt for an absent key is replaced by 0.
     */
    private static int readInt(KeyValueStore metadata, String key) {
        Integer value = metadata.findInt(key);
        return value != null ? value : 0;
    }

    private static long readLong(KeyValueStore metadata, String key) {
        Long value = metadata.findLong(key);
        return value != null ? value : 0;
    }

    private static String readString(KeyValueStore metadata, String key) {
        return metadata.getString(key);
    }

    private static boolean readBoolean(KeyValueStore metadata, String key) {
        return metadata.getBoolean(key, false);
    }

    public Long getExtraSize() {
        return extraSize;
    }

    public int getNumberOfChunks() {
        return numberOfChunks;
    }

    public String getVersionString() {
        return versionString;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProcessor() {
        return processor;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public String getWrapperVersion() {
        return wrapperVersion;
    }

    public boolean isPrompt() {
        return prompt;
    }

    public boolean isProcessorSupported() {
        // Support only requires the processor text to map to a PackageProcessor constant. An
        // unknown name gives false.
        Optional<PackageProcessor> checkProcessor = PackageProcessor.forName(processor);
        return checkProcessor.isPresent() && PROCESSORS.contains(checkProcessor.get());
    }

    public boolean isPlatformSupported() {
        // Platform names match case-sensitively, so "Android" passes while "android" fails.
        Optional<PackagePlatform> checkPlatform = PackagePlatform.forName(platform);
        return checkPlatform.isPresent() && PLATFORMS.contains(checkPlatform.get());
    }

    @Override
    public String toString() {
        return "PackageHeader{" +
                "platform='" + platform + '\'' +
                ", processor='" + processor + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", version='" + wrapperVersion + '\'' +
                ", apiLevel='" + apiLevel + '\'' +
                ", numberOfChunks=" + numberOfChunks +
                '}';
    }

}
