package app.download;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util2.KeyValueStore;

/**
 * The file redirect (XTreme Hub) servers a device may download from, as the server's client
 * settings give them: "servers", a list of server groups tried in order, each an object of named
 * servers ({"host": ..., "device": ...}); "skipCertVerify" (don't verify the hubs' certificates);
 * "fallBackToDs" (download from the deployment server when no hub serves the file), and for the
 * server's file lists "retryAttempts" (passes after the first), "initDelay" (seconds before the
 * first pass), "retryDelay" and "delayScatter" (seconds before a retry, plus up to the scatter).
 * The server's file list message gives the same keys as key-value settings, "servers" as JSON text.
 * Missing keys give no servers, false and 0.
 */
public final class FileRedirectSettings {
    private final List<Map<String, FileRedirectServer>> servers;
    private final boolean skipCertVerify;
    private final boolean fallBackToDs;
    private final int retryAttempts;
    private final int initDelay;
    private final int retryDelay;
    private final int delayScatter;

    public FileRedirectSettings(List<Map<String, FileRedirectServer>> servers, boolean skipCertVerify, boolean fallBackToDs,
                                int retryAttempts, int initDelay, int retryDelay, int delayScatter) {
        this.servers = Collections.unmodifiableList(new ArrayList<>(servers));
        this.skipCertVerify = skipCertVerify;
        this.fallBackToDs = fallBackToDs;
        this.retryAttempts = retryAttempts;
        this.initDelay = initDelay;
        this.retryDelay = retryDelay;
        this.delayScatter = delayScatter;
    }

    public static FileRedirectSettings fromJson(JsonObject json) {
        return new FileRedirectSettings(parseServers(json.get("servers")), getBoolean(json, "skipCertVerify"),
                getBoolean(json, "fallBackToDs"), getInt(json, "retryAttempts"), getInt(json, "initDelay"),
                getInt(json, "retryDelay"), getInt(json, "delayScatter"));
    }

    public static FileRedirectSettings fromKeyValueStore(KeyValueStore settings) {
        JsonElement servers = null;
        String serversText = settings.getString("servers");
        if (serversText != null && !serversText.isEmpty()) {
            try {
                servers = JsonParser.parseString(serversText);
            } catch (JsonParseException e) {
                servers = null;
            }
        }
        return new FileRedirectSettings(parseServers(servers), settings.getBoolean("skipCertVerify", false),
                settings.getBoolean("fallBackToDs", false), settings.getInt("retryAttempts", 0),
                settings.getInt("initDelay", 0), settings.getInt("retryDelay", 0), settings.getInt("delayScatter", 0));
    }

    private static List<Map<String, FileRedirectServer>> parseServers(JsonElement serversElement) {
        List<Map<String, FileRedirectServer>> groups = new ArrayList<>();
        if (serversElement != null && serversElement.isJsonArray()) {
            for (JsonElement groupElement : serversElement.getAsJsonArray()) {
                if (!groupElement.isJsonObject()) {
                    continue;
                }
                Map<String, FileRedirectServer> group = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> named : groupElement.getAsJsonObject().entrySet()) {
                    if (named.getValue().isJsonObject()) {
                        JsonObject server = named.getValue().getAsJsonObject();
                        group.put(named.getKey(), new FileRedirectServer(getString(server, "host"), getString(server, "device")));
                    }
                }
                if (!group.isEmpty()) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static int getInt(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private static boolean getBoolean(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    public List<Map<String, FileRedirectServer>> getServersValue() {
        return servers;
    }

    public boolean getSkipCertVerifyValue() {
        return skipCertVerify;
    }

    public boolean getFallBackToDsValue() {
        return fallBackToDs;
    }

    public int getRetryAttemptsValue() {
        return retryAttempts;
    }

    public int getInitDelayValue() {
        return initDelay;
    }

    public int getRetryDelayValue() {
        return retryDelay;
    }

    public int getDelayScatterValue() {
        return delayScatter;
    }

    @Override
    public String toString() {
        return "FileRedirectSettings(servers=" + servers + ", skipCertVerify=" + skipCertVerify + ", fallBackToDs=" + fallBackToDs
                + ", retryAttempts=" + retryAttempts + ", initDelay=" + initDelay + ", retryDelay=" + retryDelay
                + ", delayScatter=" + delayScatter + ")";
    }
}
