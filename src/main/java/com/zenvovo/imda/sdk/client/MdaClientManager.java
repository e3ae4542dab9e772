package com.zenvovo.imda.sdk.client;

import android.content.Context;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.security.InvalidParameterException;

/**
 * Provides client applications with access to the Identity Service.
 *
 * {@link com.zenvovo.imda.sdk.client.MdaClientManager} class implements Singleton pattern to
 * create  a single class instance and provide global access to it.
 */

public class MdaClientManager {
    private Context mContext;
    private IMdaClient mMdaClient;

    /**
     * Returns the single instance of {@link com.zenvovo.imda.sdk.client.MdaClientManager}.
     *
     * @param context a context to use
     * @return single {@link com.zenvovo.imda.sdk.client.MdaClientManager} instance
     */
    public static MdaClientManager getInstance(Context context) {
        // Throws IllegalArgumentException here, unlike the InvalidParameterException used
        // elsewhere.
        if (context == null) {
            throw new IllegalArgumentException("context parameter is null");
        }

        // Only the first context is kept; contexts passed on later calls are ignored.
        if (Singleton.sInstance.mContext == null) {
            Singleton.sInstance.mContext = context;
        }

        return Singleton.sInstance;
    }

    /**
     * Holder of the single instance
     * of {@link com.zenvovo.imda.sdk.client.MdaClientManager}.
     */
    private static class Singleton {
        /**
         * Holder idiom: the instance is built on first access, and class initialization makes that
         * thread-safe.
         */
        private static final MdaClientManager sInstance = new MdaClientManager();
    }

    private IMdaServiceConnectionListener mConnectionListener = new IMdaServiceConnectionListener() {
        @Override
        public void onConnected() {
            MdaSdkLogger.i("MdaClientManager: Connected to Identity Service");
        }

        @Override
        public void onConnectionFailed(MdaSdkResult result) {
            MdaSdkLogger.e("MdaClientManager: Failed to connected to Identity Service. Error: " + result.toString());
        }

        @Override
        public void onDisconnected() {
            MdaSdkLogger.w("MdaClientManager: Disconnected from  Identity Service");

            // Any disconnect reported to this listener triggers a reconnect attempt.
            onMdaClientDisconnected();
        }
    };

    /**
     * Creates new {@link com.zenvovo.imda.sdk.client.MdaClientOperation} to perform
     * {@link com.zenvovo.imda.sdk.client.MdaClientOperation.IMdaOperationRunnable} on the MDA Service Provider.
     *
     * @param mdaOperationRunnable An object which handle logic of the new {@link com.zenvovo.imda.sdk.client.MdaClientOperation}
     * @return A new instance of the {@link com.zenvovo.imda.sdk.client.MdaClientOperation}
     */
    public MdaClientOperation call(MdaClientOperation.IMdaOperationRunnable mdaOperationRunnable) {
        if (mdaOperationRunnable == null) {
            throw new InvalidParameterException("mdaOperationRunnable parameter is null");
        }

        return new MdaClientOperation(this, mdaOperationRunnable);
    }

    /**
     * Connects to the MDA Service Provider
     */
    public void connect() {
        // Skipping here avoids replacing a listener that an operation may have installed on the
        // client.
        if (getMdaClient().isConnected()) {
            MdaSdkLogger.i("MdaClientManager.connect() skipped IMdaClient is already connected");
            return;
        }

        getMdaClient().connect(mConnectionListener);
    }

    /**
     * Disconnects from the MDA Service Provider
     */
    public void disconnect() {
        // No client is created just to disconnect it.
        if (mMdaClient == null) {
            return;
        }

        mMdaClient.disconnect();
    }

    /**
     * Returns the IMdaClient instance.
     * @return IMdaClient instance
     */
    IMdaClient getMdaClient() {
        if (mMdaClient == null) {
            // Created once from the stored context and reused afterwards, even if it never
            // connects.
            mMdaClient = MdaSdk.createClient(mContext);
        }

        return mMdaClient;
    }

    /**
     * Returns the context.
     * @return the context
     */
    Context getContext() {
        return mContext;
    }

    /**
     * Called when MDA client is disconnected for any reason.
     */
    void onMdaClientDisconnected() {
        // Reconnects only while the provider app is installed; otherwise the client stays
        // disconnected.
        if (MdaSdk.isMdaInstalled(mContext)) {
            MdaSdkLogger.i("MdaClientManager: Reconnecting to Identity Service");
            connect();
        } else {
            MdaSdkLogger.i("MdaClientManager: Skipped reconnecting to Identity Service as Identity Service Provider app is not installed");
        }
    }
}
