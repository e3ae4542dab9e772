/*
 * Uploads a file as the raw body of a POST and turns the outcome into a BdCloudCommResponse
 * holding either an HTTP status or a negative network error code. One lazily created instance
 * holds a Retrofit service whose OkHttp client adds client, UUID, User-Agent and optional debug
 * headers to each request. The blocking path runs a call in a retry loop on the caller's thread.
 * The async path hands the call to RetrofitCallback, which either retries a single URL or walks a
 * list of URLs in order. Both paths share the static retry limit and the same response and
 * exception mappers.
 */
package com.bd.android.shared.cloudcom;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;

import com.bd.android.shared.BDUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Response;

/**
 * Single shared instance from getInstance(). The retry limit in NUM_OF_RETRIES is static, so every
 * async request shares it; the blocking variant keeps its own copy.
 */
class BdUploadFile {
    private static final String TAG = "BdUploadFile";
    /**
     * NUM_OF_RETRIES is written by each sync request and by each single-URL async result, so the
     * last writer sets it; reqIndex only numbers sync requests in log lines.
     */
    private static int NUM_OF_RETRIES, reqIndex;
    private static BdUploadFile mInstance;
    private IFileUploadService mService = null;

    private BdUploadFile() {
        // Connect, read and write are each limited to 30 seconds; OkHttp reports these timeouts as
        // SocketTimeoutException, which handleNetworkExceptions maps to -103.
        OkHttpClient.Builder
                builder =
                new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS);

        // Settings are read when each request is sent, so a changed UUID or context applies to the
        // next upload without rebuilding the client.
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            BdCloudCommSettings settings = BdCloudCommSettings.getInstance();
            Request.Builder reqBuilder = original.newBuilder();
            reqBuilder.addHeader("X-Nimbus-ClientId", BdCloudComm.getNimbusClientId());
            reqBuilder.addHeader("X-Nimbus-UUID", settings.getNimbusUUID());

            String user_agent = CloudCommUtils.buildUserAgentHeader(settings.getContext());
            if (user_agent != null) {
                reqBuilder.addHeader("User-Agent", user_agent);
            }

            // add debug header
            if (BDUtils.isVerboseLoggingEnabled() && original.header("x-benchmark") == null) {
                reqBuilder.addHeader("x-benchmark", "true");
            }
            // Keeps the original method and body, so the POST and its file stream pass through
            // unchanged.
            reqBuilder.method(original.method(), original.body());

            // building of the request finished
            return chain.proceed(reqBuilder.build());

        });

        // Added after the header interceptor, so the logged headers include the ones added above;
        // HEADERS level leaves the file body out of the log.
        if (BDUtils.isVerboseLoggingEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.addInterceptor(logging);
        }

        // Retrofit requires a base URL that ends in '/'; each upload passes its full URL through
        // @Url, and an absolute @Url replaces this base.
        mService = new Retrofit.Builder().
                baseUrl(CloudCommUtils.buildRetrofitBaseURL("https://www.cloud-test.example/")).
                client(builder.build()).
                build().create(IFileUploadService.class);

    }

    /**
     * One callback per target URL. Retries re-enqueue this same callback on a clone, so retry_ct
     * keeps counting across the attempts made on one URL.
     */
    private class RetrofitCallback implements Callback<ResponseBody> {
        private BdCloudComm.ResponseCallback mBMSCallback;
        private boolean mUseRetries;
        int retry_ct = 0;
        private int mIndex;
        private List<String> mUrls;
        private File mFile;
        private String mContentType;

        RetrofitCallback(List<String> urls, int index, File file, String contentType, BdCloudComm.ResponseCallback callback,
                         boolean useRetries) {
            mBMSCallback = callback;
            mUseRetries = useRetries;
            mIndex = index;
            mUrls = urls;
            mFile = file;
            mContentType = contentType;
        }


        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            if (response.isSuccessful()) {
                mBMSCallback.onResponseCallback(toNimbusResponse(BdUploadFile.this, response));
                return;
            }

            // With one URL, the shared limit is reset from this callback's flag before the check.
            // retry_ct is compared before it grows, so with retries on, failures at counts 0, 1
            // and 2 re-enqueue and the failure at 3 is reported: four attempts in all. With
            // retries off, the first failure is reported.
            if (mUrls.size() == 1) { // No DISPATCH
                setNumOfRetries(mUseRetries ? 3 : 0);
                if (retry_ct < BdUploadFile.getNumOfRetries()) {
                    // A Retrofit Call can run only once, so each retry enqueues a clone.
                    call.clone().enqueue(this);
                } else {
                    mBMSCallback.onResponseCallback(toNimbusResponse(BdUploadFile.this, response));
                }
                retry_ct++;
            } else {
                // With several URLs there is no per-URL retry: any non-success moves on to the
                // next URL with a fresh callback, and only the last URL's result reaches the
                // caller. For example, with three URLs a failure at index 1 tries index 2, and a
                // failure there is reported.
                int currentIndex = mIndex + 1;
                // trying another server if any
                if (currentIndex < mUrls.size()) {
                    BDUtils.logDebugDebug("DISPATCH", " RetrofitCallback, Dispatch server, trying - " + mUrls.get(currentIndex));
                    BdUploadFile.buildCallFor(BdUploadFile.this, mUrls.get(currentIndex), mFile, mContentType).enqueue(new RetrofitCallback(mUrls, currentIndex, mFile, mContentType, mBMSCallback, mUseRetries));
                } else {
                    mBMSCallback.onResponseCallback(toNimbusResponse(BdUploadFile.this, response));
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Transport failures follow the same retry and dispatch rules as error responses, but
            // the reported result is a negative code from handleNetworkExceptions.
            if (mUrls.size() == 1) {
                setNumOfRetries(mUseRetries ? 3 : 0);
                if (retry_ct < BdUploadFile.getNumOfRetries()) {
                    call.clone().enqueue(this);
                } else {
                    mBMSCallback.onResponseCallback(toNetworkErrorResponse(BdUploadFile.this, t));
                }
                retry_ct++;
            } else {
                int currentIndex = mIndex + 1;
                // trying another server if any
                if (currentIndex < mUrls.size()) {
                    BDUtils.logDebugDebug("DISPATCH", " RetrofitCallback, Dispatch server, trying - " + mUrls.get(currentIndex));
                    BdUploadFile.buildCallFor(BdUploadFile.this, mUrls.get(currentIndex), mFile, mContentType).enqueue(new RetrofitCallback(mUrls, currentIndex, mFile, mContentType, mBMSCallback, mUseRetries));
                } else {
                    mBMSCallback.onResponseCallback(toNetworkErrorResponse(BdUploadFile.this, t));
                }
            }
        }
    }

    /**
     * Static forwarders take the instance explicitly; the inner callback passes BdUploadFile.this
     * to reach the private call builder and mappers.
     */
    static Call<ResponseBody> buildCallFor(BdUploadFile mb, String url, File file, String contentType) {
        return mb.getBuiltCall(url, file, contentType);
    }

    static BdCloudCommResponse toNetworkErrorResponse(BdUploadFile mb, Throwable t) {
        return mb.handleNetworkExceptions(t);
    }

    static BdCloudCommResponse toNimbusResponse(BdUploadFile mb, Response<ResponseBody> httpResponse) {
        return mb.handleNimbusResponse(httpResponse);
    }

    static int getNumOfRetries() {
        return NUM_OF_RETRIES;
    }

    /**
     * Blocks the calling thread. With retries on, maxRetries is 3 and the counter is
     * pre-incremented before the loop test, so attempts 1 and 2 continue and attempt 3 ends the
     * loop: three attempts, against one with retries off. A successful response breaks out at
     * once; otherwise the last mapped response is returned.
     */
    private BdCloudCommResponse executeRequest(Call<ResponseBody> call, boolean useRetries) {
        int current_request_id = reqIndex++;
        int current_retry_ct = 0;

        BdCloudCommResponse bdcomm_response = null;

        int maxRetries = useRetries ? 3 : 0;
        // Publishes this request's limit to the shared field that async callbacks also read.
        NUM_OF_RETRIES = maxRetries;
        do {
            BdCloudCommLogger.logToFileInPrivateZone(Log.DEBUG, TAG, "attempt #" + (++current_retry_ct) +
                    " for query(" + current_request_id + ")");
            try {
                Response<ResponseBody> response = call.execute();
                bdcomm_response = handleNimbusResponse(response);
                if (response.isSuccessful()) {
                    break;
                }
            } catch (Exception e) {
                bdcomm_response = handleNetworkExceptions(e);
            }

            // An executed call cannot run again, so when the mapped response carries an error the
            // call is cloned before the next attempt.
            if (bdcomm_response.getErrorResponse() != null) {
                call = call.clone();
            }
        }
        while (maxRetries > current_retry_ct);

        return bdcomm_response;
    }

    /**
     * The callback carries the URL list, file and content type so it can build a new call for
     * another URL when this one fails.
     */
    private void executeRequestAsync(Call<ResponseBody> call, List<String> urls, int index,
                                     File file, String contentType, final BdCloudComm.ResponseCallback callback, boolean useRetries) {

        RetrofitCallback cb = new RetrofitCallback(urls, index, file, contentType, callback, useRetries);
        call.enqueue(cb);
    }

    static void setNumOfRetries(int numOfRetries) {
        NUM_OF_RETRIES = numOfRetries;
    }

    /**
     * Generates service call
     *
     * @param url         service url
     * @param file        file to upload
     * @param contentType optional content type
     * @return service call
     */
    private Call<ResponseBody> getBuiltCall(String url, File file, String contentType) {
        // create request body instance from file
        String ct = contentType;
        // A null content type falls back to application/octet-stream; the body reads the file's
        // bytes when the request is written, so each retry reads the file again.
        if (ct == null) ct = "application/octet-stream";
        RequestBody requestFile = RequestBody.create(MediaType.parse(ct), file);

        return mService.uploadFile(url, requestFile);
    }

    @SuppressWarnings("SameParameterValue")
    private String getErrorBodyString(Throwable t) {
        // Builds {"error":{"message":...}} from the throwable's toString(), or from "UNKNOWN
        // ERROR" when it is null, so network errors reach callers in the same JSON shape as an
        // error body.
        JSONObject reply = new JSONObject();
        JSONObject error = new JSONObject();

        String stringError = (t == null) ? "UNKNOWN ERROR" : t.toString();
        try {
            error.put("message", stringError);
            reply.put("error", error);
        } catch (JSONException e) {
            BDUtils.logDebugError(TAG, "JSONException: " + Log.getStackTraceString(e));
        }

        return reply.toString();
    }

    /**
     * Created on the first call and reused after that, so all uploads share one client and one
     * service.
     */
    public static BdUploadFile getInstance() {
        if (mInstance == null) mInstance = new BdUploadFile();
        return mInstance;
    }

    /**
     * Order matters: UnknownHostException, SocketTimeoutException, ConnectTimeoutException and
     * SSLHandshakeException are all IOExceptions, so they are tested before the general
     * IOException check, which gives -101. InvalidParameterException and other RuntimeExceptions
     * give -106, and anything else falls back to -101.
     */
    private BdCloudCommResponse handleNetworkExceptions(Throwable t) {
        if (t instanceof UnknownHostException) {
            return new BdCloudCommResponse(-102, getErrorBodyString(t));
        }

        if (t instanceof SocketTimeoutException) {
            return new BdCloudCommResponse(-103, getErrorBodyString(t));
        }

        if (t instanceof ConnectTimeoutException) {
            return new BdCloudCommResponse(-104, getErrorBodyString(t));
        }

        if (t instanceof SSLHandshakeException) {
            return new BdCloudCommResponse(-105, getErrorBodyString(t));
        }

        if (t instanceof IOException) {
            return new BdCloudCommResponse(-101, getErrorBodyString(t));
        }
        if (t instanceof InvalidParameterException) {
            return new BdCloudCommResponse(-106, getErrorBodyString(t));
        }

        if (t instanceof RuntimeException) {
            return new BdCloudCommResponse(-106, getErrorBodyString(t));
        }

        return new BdCloudCommResponse(-101, getErrorBodyString(t));
    }

    /**
     * Reads the whole success or error body into a string and pairs it with the HTTP code; if
     * reading fails, the result is -107 with a JSON error body.
     */
    private BdCloudCommResponse handleNimbusResponse(Response<ResponseBody> httpResponse) {
        try {
            if (httpResponse.isSuccessful()) {
                return new BdCloudCommResponse(httpResponse.code(), httpResponse.body().string());
            }

            // We have the error response
            return new BdCloudCommResponse(httpResponse.code(), httpResponse.errorBody().string());

        } catch (IOException e) {
            return new BdCloudCommResponse(-107, getErrorBodyString(e));
        }
    }

    /**
     * Returns only after the final attempt against the single URL given.
     */
    BdCloudCommResponse uploadFile(String url, File file, String contentType, boolean useRetries) {
        return executeRequest(getBuiltCall(url, file, contentType), useRetries);
    }

    void uploadFileAsync(List<String> urls, File file, String contentType,
                         BdCloudComm.ResponseCallback callback, boolean useRetries) {
        // A null callback sends nothing. The first URL is tried first, and an empty list makes
        // get(0) throw IndexOutOfBoundsException.
        if (callback != null) {
            executeRequestAsync(getBuiltCall(urls.get(0), file, contentType),
                    urls, 0, file, contentType, callback, useRetries);
        }
    }

    void uploadFileAsync(String url, File file, String contentType, BdCloudComm.ResponseCallback callback,
                         boolean useRetries) {
        // Wrapping one URL in a list sends it through the single-URL retry branch of
        // RetrofitCallback.
        List<String> tmp = new ArrayList<>();
        tmp.add(url);

        uploadFileAsync(tmp, file, contentType, callback, useRetries);
    }
}
