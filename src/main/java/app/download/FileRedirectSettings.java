package app.download;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The file redirect (XTreme Hub) servers a device may download from, as the server's client
 * settings give them: "servers", a list of server groups tried in order, each an object of named
 * servers ({"host": ..., "device": ...}); "skipCertVerify" (don't verify the hubs' certificates);
 * "fallBackToDs" (download from the deployment server when no hub serves the file). Missing keys
 * give no servers and false.
 */
public final class FileRedirectSettings {
    private final List<Map<String, FileRedirectServer>> servers;
    private final boolean skipCertVerify;
    private final boolean fallBackToDs;

    public FileRedirectSettings(List<Map<String, FileRedirectServer>> servers, boolean skipCertVerify, boolean fallBackToDs) {
        this.servers = Collections.unmodifiableList(new ArrayList<>(servers));
        this.skipCertVerify = skipCertVerify;
        this.fallBackToDs = fallBackToDs;
    }

    public static FileRedirectSettings fromJson(JsonObject json) {
        List<Map<String, FileRedirectServer>> groups = new ArrayList<>();
        JsonElement serversElement = json.get("servers");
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
        return new FileRedirectSettings(groups, getBoolean(json, "skipCertVerify"), getBoolean(json, "fallBackToDs"));
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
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

    @Override
    public String toString() {
        return "FileRedirectSettings(servers=" + servers + ", skipCertVerify=" + skipCertVerify + ", fallBackToDs=" + fallBackToDs + ")";
    }
}
