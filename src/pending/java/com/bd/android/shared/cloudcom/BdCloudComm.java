/*
 * Sends JSON-RPC requests and file uploads to a list of dispatch servers through a
 * BdCloudCommWrapper, and keeps that list current. The static initialize sets up the circuit
 * breaker, the shared settings and the client id; instances read their initial server list from
 * those settings when constructed. Before most requests, refreshServers may make a blocking
 * bdnc/config call that sets a new benchmark interval and a server list: the default server first,
 * then the backups shuffled. That list is swapped into this object, the wrapper and the settings.
 * Async variants run the request in an AsyncTask and deliver the response to a ResponseCallback on
 * the main thread.
 */
package com.bd.android.shared.cloudcom;

import android.content.Context;
import android.os.AsyncTask;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.cloudguardian.CircuitBreaker;
import com.bd.android.shared.crash.ICrashReporter;

import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pc0.TimeUtils;

public class BdCloudComm {
    public static final String HEADER_CLIENT_ID = "X-Nimbus-ClientId";
    public static final String HEADER_UUID = "X-Nimbus-UUID";
    /**
     * Fallback used by setTimeout when the requested value is outside 3 to 60 seconds.
     */
    static final int DEFAULT_TIMEOUT_SECONDS = 30;
    private static final String HTTPS_PREFIX = "https://";
    /**
     * Static, so the reporter and client id are shared by every instance and set through
     * initialize.
     */
    private static ICrashReporter sReporter;
    private static String NIMBUS_CLIENT_ID;

    /**
     * Copy-on-write, so a loop in requestUploadFile keeps iterating its own snapshot while
     * refreshServers or setServerName changes the list.
     */
    private CopyOnWriteArrayList<String> mServerURLs = new CopyOnWriteArrayList<String>();
    /**
     * Set only by setServerName; once true, refreshServers never replaces the pinned server.
     */
    private boolean mUseCustomServer = false;
    private final BdCloudCommSettings mPrefs = BdCloudCommSettings.getInstance();

    private final BdCloudCommWrapper mBdCloudCommWrapper;
    private boolean mUseRetries;

    public BdCloudComm() {
        // mPrefs is read during field initialisation, and isInitialized treats a null settings
        // instance as uninitialised, so initialize should run before any instance is constructed.
        readServers();

        mBdCloudCommWrapper = new BdCloudCommWrapper();
        mBdCloudCommWrapper.setServers(mServerURLs);

        setUseRetries(true);
    }

    static BdCloudCommWrapper getCommWrapper(BdCloudComm bdCloudComm) {
        return bdCloudComm.mBdCloudCommWrapper;
    }

    /**
     * Builds an object from alternating key and value arguments. An odd count yields an empty
     * object, so build("a", 1, "b") gives {}. A JSONException stops the loop and returns the pairs
     * added so far. A non-String key throws ClassCastException, which is not caught.
     */
    private static JSONObject build(Object... args) {

        JSONObject json = new JSONObject();
        if (args.length % 2 != 0)
            return new JSONObject();
        try {
            for (int i = 0; i < args.length; i += 2) {
                json.put((String) args[i], args[i + 1]);
            }
        } catch (JSONException e) {
            // ignored
        }
        return json;
    }

    public static String buildUserAgentHeader() {
        return CloudCommUtils.buildUserAgentHeader(BdCloudCommSettings.getInstance().getContext());
    }

    public static String getNimbusClientId() {
        return NIMBUS_CLIENT_ID;
    }

    public static String getNimbusUUID() {
        return BdCloudCommSettings.getInstance().getNimbusUUID();
    }

    /**
     * Wraps a call in a JSON-RPC 2.0 envelope whose id is always 1. The params entries are copied
     * one level deep. connect_source is put after them, so it overrides a params key of the same
     * name. "params" is omitted when nothing was added, as in getRequestPayload("m", null, null),
     * which gives only id, jsonrpc and method.
     */
    private JSONObject getRequestPayload(String method, JSONObject params, JSONObject connectSource) {
        JSONObject jRequest = new JSONObject();
        JSONObject jParams = new JSONObject();

        try {
            jRequest.put("id", 1);
            jRequest.put("jsonrpc", "2.0");
            jRequest.put("method", method);
        } catch (JSONException e) {
            // ignored
        }

        try {
            if (params != null && params.length() > 0) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    jParams.put(key, params.get(key));
                }
            }
        } catch (JSONException e) {
            // ignored
        }

        try {
            if (connectSource != null && connectSource.length() > 0)
                jParams.put("connect_source", connectSource);
        } catch (JSONException e) {
            // ignored
        }

        if (jParams.length() > 0) {
            try {
                jRequest.put("params", jParams);
            } catch (JSONException e) {
                // ignored
            }
        }
        return jRequest;
    }

    /**
     * Used for batch items; args must be key and value pairs. Since connect_source adds two
     * entries, an odd args count makes build return empty params. Under org.json, a null
     * connectSource removes the key instead of storing null.
     */
    private JSONObject getRequestdata(JSONObject connectSource, String method, int id, Object... args) {
        List<Object> listParams = new ArrayList<>();
        listParams.add("connect_source");
        listParams.add(connectSource);
        listParams.addAll(Arrays.asList(args));

        JSONObject params = build(listParams.toArray());

        return build("jsonrpc", "2.0", "id", id, "method", method, "params", params);
    }

    public static void initialize(Context context, String clientId, ICrashReporter logFunct) {
        initialize(context, clientId);
        // The reporter is assigned only after the two-argument initialize has run.
        sReporter = logFunct;
    }


    public static boolean isInitialized() {
        return BdCloudCommSettings.getInstance() != null && NIMBUS_CLIENT_ID != null;
    }

    /**
     * Read servers from saved settings and check if we need to add default ones
     */
    private void readServers() {
        // Copies the saved list rather than wrapping it, so later in-memory edits do not alter the
        // stored list until setDispatchList is called.
        List<String> servers = mPrefs.getDispatchList();
        if (servers == null) {
            mServerURLs = new CopyOnWriteArrayList<>();
        } else {
            mServerURLs = new CopyOnWriteArrayList<>(servers);
        }

        // if dispatch list from settings is empty, use the default
        if(mServerURLs.isEmpty()) {
            // Guarantees at least one server, so the upload loops always make one attempt.
            mServerURLs.add(validateServerName(BdCloudCommSettings.getInstance().getDefaultServer()));
        }
    }

    /**
     * Both helpers do nothing until a reporter is supplied through the three-argument initialize.
     */
    static void report(Throwable t) {
        if (sReporter != null) {
            sReporter.report(t);
        }
    }

    static void reporterLog(String log) {
        if (sReporter != null) {
            sReporter.log(log);
        }
    }

    /**
     * Tries servers in list order and stops at the first 2xx-range response as judged by
     * isHttpCodeSuccess. It returns the last response seen, so the caller gets the final failure
     * when every server fails. uploadFile's result is dereferenced without a null check.
     */
    private BdCloudCommResponse requestUploadFile(String service, File file, String fieldName){
        String first = "BdCloudComm requestUploadFile() call...";
        BDUtils.logDebugDebug("DISPATCH",first);

        BdCloudCommResponse commResponse = null;
        for (String serverUrl : mServerURLs) {
            BDUtils.logDebugDebug("DISPATCH", " Dispatch server, trying - " + serverUrl);
            String uploadUrl = CloudCommUtils.createServiceURL(serverUrl, service);

            commResponse = BdUploadFile.getInstance().uploadFile(uploadUrl, file, fieldName, mUseRetries);
            if (SharedUtils.isHttpCodeSuccess(commResponse.getHttpResponseCode())) {
                break;
            }
        }

        return commResponse;
    }

    /**
     * Only builds the per-server URL list; failover and the callback are left to
     * BdUploadFile.uploadFileAsync.
     */
    private void requestUploadFileAsync(String service, File file, String fieldName, ResponseCallback callback){
        ArrayList<String> servers = new ArrayList<>();
        for (String serverUrl : mServerURLs) {
            String uploadUrl = CloudCommUtils.createServiceURL(serverUrl, service);
            servers.add(uploadUrl);
        }

        BdUploadFile.getInstance().uploadFileAsync(servers, file, fieldName, callback, mUseRetries);
    }

    public static void setNimbusClientId(String clientId) {
        NIMBUS_CLIENT_ID = clientId;
    }

    static String validateServerName(String url) {
        if (url == null || url.isEmpty()) {
            return "https://cloudservice.example";
        }

        if (!url.startsWith("http")) {
            url = HTTPS_PREFIX + url;
        }

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    /**
     * Refresh servers if internal conditions are respected, send the request to the commWrapper
     *
     * @param service
     * @param params  params to be posted
     * @return a BdCloudCommResponse, or null
     */
    public BdCloudCommResponse request(String service, JSONObject params) {
        // The refresh may itself make a blocking network call before the request, so this belongs
        // off the main thread.
        refreshServers();
        return mBdCloudCommWrapper.request(service, params.toString());
    }

    public void requestAsync(String service, String payload, ResponseCallback listener){
        // No refresh happens on the caller's thread; AsyncWorker refreshes in the background.
        new AsyncWorker(service, payload, listener).execute();
    }

    public BdCloudCommResponse requestPostToPlainHttp(String mUrl, Map<String, String> params) {
        return mBdCloudCommWrapper.sendPlainHttpPostRequest(mUrl, params);
    }

    protected void refreshServers() {
        // With retries off or a pinned custom server, the list is left alone.
        if (!mUseRetries || mUseCustomServer) {
            // don't refresh the server list
            return;
        }

        long lastBenchmarkTs = mPrefs.getLastRefreshTime();
        long currentTs = TimeUtils.currentTimeMillis();
        final int seconds = 1000;
        // Timestamps are in milliseconds and the interval is in seconds. Math.abs also forces a
        // refresh when the clock has moved back by more than the interval. Example: last refresh
        // 10,000 ms ago with an interval of 60 gives 10 < 60, so it returns.
        if (Math.abs(currentTs - lastBenchmarkTs) / seconds < mPrefs.getBenchmarkInterval()) {
            return;
        }

        String first = "Servers set in BdCloudCommWrapper...";
        BDUtils.logDebugDebug("DISPATCH",first);

        // The config call itself goes through the current server list, so a stale list is used to
        // fetch its replacement.
        BdCloudCommResponse response = mBdCloudCommWrapper.request("bdnc/config", new JSONObject().toString());

        if (response != null && SharedUtils.isHttpCodeSuccess(response.getHttpResponseCode())) {
            JSONObject rspObject = response.getJsonRpcResponse();
            if (rspObject != null) {
                try {
                    String backUp;
                    // getInt throws if benchmarkInterval is missing or not numeric. The catch then
                    // skips the list update and the timestamp, so the next request tries again.
                    int newBenchmarkInterval = rspObject.getInt("benchmarkInterval");

                    String second = " benchmarkInterval = " + newBenchmarkInterval;
                    BDUtils.logDebugDebug("DISPATCH", second);

                    mPrefs.setBenchmarkInterval(newBenchmarkInterval);

                    // In org.json, getJSONArray throws JSONException when "servers" is absent; it
                    // does not return null.
                    JSONArray servers = rspObject.getJSONArray("servers");
                    if (servers != null) {
                        String third = "Loading backup server list... ";
                        BDUtils.logDebugDebug("DISPATCH", third);

                        // Filled in a separate list and swapped in whole, so the wrapper never
                        // sees an empty or half-filled list.
                        CopyOnWriteArrayList<String> newServers = new CopyOnWriteArrayList<String>();
                        // add first the default server
                        backUp = validateServerName(BdCloudCommSettings.getInstance().getDefaultServer());
                        if (!newServers.contains(backUp)) {
                            newServers.add(backUp);
                        }

                        List<String> servList = new LinkedList<>();
                        for (int i = 0; i < servers.length(); i++) {
                            backUp = servers.getString(i);
                            backUp = validateServerName(backUp);
                            if (!servList.contains(backUp)) {
                                servList.add(backUp);

                                second = " server = " + backUp;
                                BDUtils.logDebugDebug("DISPATCH", second);
                            }
                        }
                        // randomize order of backup list
                        Collections.shuffle(servList);
                        // The default server stays first, so requestUploadFile always tries it
                        // before the shuffled backups.
                        newServers.addAll(servList);
                        // The field, the wrapper and the settings all receive the same new list
                        // object.
                        mServerURLs = newServers;
                        mBdCloudCommWrapper.setServers(newServers);
                        mPrefs.setDispatchList(newServers);
                    }

                    // Written only after the JSON was parsed, so a failed or malformed refresh is
                    // retried on the next request.
                    mPrefs.setLastRefreshTime(TimeUtils.currentTimeMillis());
                } catch (JSONException e) {
                    String second = " jsonException = " + e;
                    BDUtils.logDebugError("DISPATCH", second);
                }
            }
        }
    }

    public BdCloudCommResponse requestToNonDefaultUrl(String uploadUrl, File file) {
        return BdUploadFile.getInstance().uploadFile(uploadUrl, file, null, mUseRetries);
    }

    public void requestToNonDefaultUrlAsync(String uploadUrl, File file, ResponseCallback callback) {
        BdUploadFile.getInstance().uploadFileAsync(uploadUrl, file, null, callback, mUseRetries);
    }

    /**
     * Sends the queries as one JSON-RPC batch array. Ids run 1, 2, 3 in list order, and each
     * Pair's Object[] is flattened into key and value params alongside connect_source.
     */
    public BdCloudCommResponse requestbatch(String service, JSONObject connectSource, List<Pair<String, Object[]>> listQueryes) {
        refreshServers();

        JSONArray jListQueryes = new JSONArray();
        int i = 1;
        for (Pair<String, Object[]> item : listQueryes) {
            jListQueryes.put(getRequestdata(connectSource, item.first, i, item.second));
            i += 1;
        }

        return mBdCloudCommWrapper.request(service, jListQueryes.toString());
    }

    public void setServerName(String serverName) {
        BdCloudCommSettings bdCloudSet = BdCloudCommSettings.getInstance();
        // Naming the default server is a no-op, so the refreshed list is kept. getDefaultServer
        // must not be null here.
        if (bdCloudSet.getDefaultServer().equals(serverName))
            return;

        // Pins a single server, not passed through validateServerName, and disables later
        // refreshes. The list is cleared and refilled in place, so the wrapper gets this same list
        // object.
        mUseCustomServer = true;
        mServerURLs.clear();
        mServerURLs.add(serverName);
        mBdCloudCommWrapper.setServers(mServerURLs);
    }

    public void setTimeout(int timeoutSeconds) {
        int seconds = timeoutSeconds;
        final int maxSeconds = 60;
        final int minSeconds = 3;
        // The accepted range is 3 to 60 seconds inclusive; for example, 90 falls back to 30 and is
        // sent as 30000 ms.
        if (seconds < minSeconds || seconds > maxSeconds) {
            seconds = DEFAULT_TIMEOUT_SECONDS;
        }
        mBdCloudCommWrapper.setCommTimeout(seconds * 1000);
    }

    public void setUseRetries(boolean use) {
        // The flag also controls whether refreshServers runs and is passed to every upload.
        mUseRetries = use;
        mBdCloudCommWrapper.setUseRetries(use);
    }

    public BdCloudCommResponse requestToNonDefaultUrl(String uploadUrl, File file, String fieldName) {
        return BdUploadFile.getInstance().uploadFile(uploadUrl, file, fieldName, mUseRetries);
    }

    public void requestToNonDefaultUrlAsync(String uploadUrl, File file, String fieldName, ResponseCallback callback) {
        BdUploadFile.getInstance().uploadFileAsync(uploadUrl, file, fieldName, callback, mUseRetries);
    }

    public static void initialize(Context context, String clientId) {
        // Settings are initialised before the client id is set; both are needed before
        // isInitialized returns true.
        CircuitBreaker.init();
        BdCloudCommSettings.initialize(context);
        setNimbusClientId(clientId);
    }

    public BdCloudCommResponse request(String service, JSONArray params, String url) {
        refreshServers();
        return mBdCloudCommWrapper.request(service, params.toString(), url);
    }

    public void requestAsync(String service, String method, JSONObject params, JSONObject connectSource, ResponseCallback listener){
        // The payload is built on the caller's thread; only the refresh and the send run in the
        // background.
        JSONObject payload = getRequestPayload(method, params, connectSource);
        new AsyncWorker(service, payload.toString(), listener).execute();
    }

    public BdCloudCommResponse request(String service, String method, JSONObject params, JSONObject connectSource) {
        refreshServers();
        JSONObject payload = getRequestPayload(method, params, connectSource);
        return mBdCloudCommWrapper.request(service, payload.toString());
    }

    public void requestAsync(String service, File file, ResponseCallback listener){
        refreshServers();
        requestUploadFileAsync(service, file, null, listener);
    }

    public BdCloudCommResponse request(String service, File file){
        refreshServers();
        return requestUploadFile(service, file, null);
    }

    public void requestAsync(String service, File file, String fieldName, ResponseCallback listener){
        refreshServers();
        requestUploadFileAsync(service, file, fieldName, listener);
    }

    public BdCloudCommResponse request(String service, File file, String fieldName){
        refreshServers();
        return requestUploadFile(service, file, fieldName);
    }

    /**
     * doInBackground runs the refresh and the request on a worker thread. onPostExecute runs on
     * the main thread and passes the response, possibly null, to the callback when one was given.
     * As an inner class it holds a reference to the enclosing BdCloudComm until it finishes.
     */
    private class AsyncWorker extends AsyncTask<Void, Void, BdCloudCommResponse> {

        private String service;
        private String payload;
        private ResponseCallback callbackWorker;
        public AsyncWorker(String service, String payload, ResponseCallback callback) {
            this.service = service;
            this.payload = payload;
            this.callbackWorker = callback;
        }

        @Override
        protected BdCloudCommResponse doInBackground(Void... voids) {
            refreshServers();
            return getCommWrapper(BdCloudComm.this).request(service, payload);
        }

        @Override
        protected void onPostExecute(BdCloudCommResponse bdCloudCommResponse) {
            if (callbackWorker != null) {
                callbackWorker.onResponseCallback(bdCloudCommResponse);
            }
        }
    }

    public interface ResponseCallback {
        void onResponseCallback(BdCloudCommResponse response);
    }
}
