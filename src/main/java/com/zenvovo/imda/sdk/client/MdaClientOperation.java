package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.security.InvalidParameterException;

/**
 * The MdaClientOperation is a class that provides the option to
 * run {@link com.zenvovo.imda.sdk.client.MdaClientOperation.IMdaOperationRunnable} on the MDA Service Provider app.
 *
 * Operation can be executed immediately if there is already an existing connection to
 * the MDA service Provider, or it can try to establish the connection to the MDA Service
 * Provider and execute when connection is established.
 *
 * It is possible to define a callback functions
 * {@link com.zenvovo.imda.sdk.client.MdaClientOperation.IMdaFailureOperationRunnable} which is called
 * in the case when the operation could not be executed for any reason.
 *
 * There is a default timeout timer for the operation which can be configured by the
 * {@link #timeout(long)} method.
 *
 * Usage of {@link com.zenvovo.imda.sdk.client.MdaClientOperation} class is an alternative to
 * direct usage of the {@link com.zenvovo.imda.sdk.client.IMdaClient} and it can be used for a case
 * when application needs to perform a single operation at a time.
 */
public class MdaClientOperation {
    /**
     * Default connect timeout; timeout() accepts 0, which posts the timeout with no delay.
     */
    private static final long DEFAULT_CONNECTION_TIMEOUT_MS = 3000;
    private final IMdaOperationRunnable mMdaOperationRunnable;

    private final MdaClientManager mMdaClientManager;

    private IMdaFailureOperationRunnable mFailureRunnable;
    private long mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT_MS;

    /**
     * Set only by the timeout; stops onDisconnected from asking the manager to reconnect.
     */
    private boolean mIsOperationFailed = false;

    // Handle the case when IMdaClient cannot be connected to MDA Service Provider due to any reason.
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Set before disconnecting so that a later onDisconnected for this operation does not
            // trigger a reconnect.
            mIsOperationFailed = true;
            // Disconnect client if the service is connected just after the timeout
            mMdaClientManager.getMdaClient().disconnect();
            // The failure handler receives timeout after the client has been disconnected.
            handleFailure(MdaSdkResult.timeout);
        }
    };

    /**
     * Creates a new instance of {@link com.zenvovo.imda.sdk.client.MdaClientOperation} object.
     * @param mdaClientManager the manager providing the client
     * @param mdaOperationRunnable the operation to run
     */
    public MdaClientOperation(MdaClientManager mdaClientManager, IMdaOperationRunnable mdaOperationRunnable) {
        if (mdaClientManager == null) {
            throw new InvalidParameterException("mdaClientManager parameter is null");
        }

        if (mdaOperationRunnable == null) {
            throw new InvalidParameterException("mdaOperationRunnable parameter is null");
        }

        mMdaClientManager = mdaClientManager;
        mMdaOperationRunnable = mdaOperationRunnable;
    }

    /**
     * Call onFailure to handle the case when the operation should not be running for some reason.
     * @param failureRunnable an {@link com.zenvovo.imda.sdk.client.MdaClientOperation.IMdaFailureOperationRunnable}
     *                        object which runs on operation failure.
     * @return the instance of {@link com.zenvovo.imda.sdk.client.MdaClientOperation} object
     */
    public MdaClientOperation onFailure(IMdaFailureOperationRunnable failureRunnable) {
        if (failureRunnable == null) {
            throw new InvalidParameterException("failureRunnable parameter is null");
        }

        mFailureRunnable = failureRunnable;

        return this;
    }

    /**
     * Call timeout to set the timeout value for the operation.
     * @param timeoutMS timeout value in milliseconds (3000 default)
     * @return the instance of {@link com.zenvovo.imda.sdk.client.MdaClientOperation} object
     */
    public MdaClientOperation timeout(long timeoutMS) {
        // Negative values are rejected; zero is allowed.
        if (timeoutMS < 0) {
            throw new InvalidParameterException("Parameter timeoutMS is negative");
        }

        mConnectionTimeout = timeoutMS;

        return this;
    }

    /**
     * Executes the {@link com.zenvovo.imda.sdk.client.MdaClientOperation}
     */
    public void run() {
        // Three paths: run at once when connected, fail with mdaIsNotInstalled when no service is
        // available, otherwise connect first under a timeout.
        if (mMdaClientManager.getMdaClient().isConnected()) {
            handleMdaOperation();
        } else if (!MdaSdk.isServiceAvailable(mMdaClientManager.getContext())) {
            handleFailure(MdaSdkResult.mdaIsNotInstalled);
        } else {
            // Scheduling a timeout handler
            MdaSdkCore.getInstance().runOnMainThread(mTimeoutRunnable, mConnectionTimeout);

            // The timeout is posted before connect() so it is already pending when any result
            // callback removes it. With MdaClient this listener replaces any earlier one,
            // including the manager's.
            mMdaClientManager.getMdaClient().connect(new IMdaServiceConnectionListener() {

                @Override
                public void onConnected() {
                    //Removing scheduled timeout
                    MdaSdkCore.getInstance().removeCallbacks(mTimeoutRunnable);

                    MdaSdkLogger.i("MdaClient connection established, handling MdaOperationRunnable");

                    handleMdaOperation();
                }

                @Override
                public void onConnectionFailed(MdaSdkResult result) {
                    //Removing scheduled timeout
                    MdaSdkCore.getInstance().removeCallbacks(mTimeoutRunnable);

                    handleFailure(result);
                }

                @Override
                public void onDisconnected() {
                    // After a timeout the disconnect is expected, so no reconnect is requested.
                    if (!mIsOperationFailed) {
                        MdaSdkLogger.w("MdaClient is disconnected from Identity Service");

                        mMdaClientManager.onMdaClientDisconnected();
                    }
                }
            });
        }
    }

    /**
     * Abstract interface that represents a handler for the failure operation runnable
     * method call.
     */
    public interface IMdaFailureOperationRunnable {
        /**
         * Abstract method for failure handler.
         * @param mdaError The failure {@link MdaSdkResult}
         */
        void run(MdaSdkResult mdaError);
    }

    /**
     * Abstract interface that represents an operation handler for the specific
     * Identity Service operation.
     */
    public interface IMdaOperationRunnable {
        /**
         * Executes the specific operation for Identity Service.
         * @param mdaClient The {@link IMdaClient} object.
         * @throws MdaSdkException in case of any error.
         */
        void run(IMdaClient mdaClient) throws MdaSdkException;
    }

    /**
     * Runs the operation on the client and reports its failure.
     */
    private void handleMdaOperation() {
        try {
            // On the immediate path this runs on the caller's thread. Only MdaSdkException reaches
            // the failure handler; other exceptions propagate.
            mMdaOperationRunnable.run(mMdaClientManager.getMdaClient());
        } catch (MdaSdkException e) {
            handleFailure(e.getMdaError());
        }
    }

    /**
     * Core operation handler which handles the failure operation handler.
     * @param mdaError The failure {@link MdaSdkResult}
     */
    private void handleFailure(MdaSdkResult mdaError) {
        // Failures are always logged, whether or not a handler was set with onFailure().
        MdaSdkLogger.e("MdaClientOperation failed. Error: " + mdaError.name());

        if (mFailureRunnable != null) {
            mFailureRunnable.run(mdaError);
        }
    }
}
