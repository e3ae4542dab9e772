package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.callbacks.IMdaEventsListener;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.CredentialField;
import com.zenvovo.imda.sdk.common.MdaEvent;
import com.zenvovo.imda.sdk.common.MdaLogSeverity;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.common.MdaState;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.models.IMdaUserCredentials;
import com.zenvovo.imda.sdk.models.IMdaUserIdentity;
import com.zenvovo.imda.sdk.notifications.IMdaCriticalAlarmSession;
import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.util.Map;
import java.util.UUID;

/**
 * An interface for IDP service connection and basic operations
 */
public interface IMdaClient {

    /**
     * Open a critical alarm notification session.
     *
     * Use this method when a critical alarm UI launches
     *
     * Call activateCriticalAlarmSession() method when the application is ready to display alarm UI.
     *
     * @return an unique identifier of the session
     * @throws MdaSdkException can be thrown in case of an any connection or server error in between
     */
    UUID openCriticalAlarmSession() throws MdaSdkException;

    /**
     * Return an object which represents the active critical alarm session.
     *
     * @param sessionUuid an unique identifier of the critical alarm session
     * @return an object which represents the active critical alarm session
     * @throws MdaSdkException can be thrown in case of an any connection or server error in between
     */
    IMdaCriticalAlarmSession activateCriticalAlarmSession(UUID sessionUuid) throws MdaSdkException;

    /**
     * Close active critical alarm session
     *
     * @param sessionUuid an unique identifier of the critical alarm session
     * @throws MdaSdkException can be thrown in case of an any connection or server error in between
     */
    void closeCriticalAlarmSession(UUID sessionUuid) throws MdaSdkException;

    /**
     * Requests to establish a connection to the Identity Service
     * and notifies the listener of the result.
     *
     * @param connectionListener an object which handle connection results
     */
    void connect(IMdaServiceConnectionListener connectionListener);

    /**
     * Terminate established connection.
     */
    void disconnect();

    /**
     * Return a current state of the MDA Service
     *
     * @return Return a MdaState with the current service state
     * @throws MdaSdkException can be thrown in case of an any connection or server error in between
     */
    MdaState getMdaState() throws MdaSdkException;

    /**
     * Return a server API version
     */
    long getServerApiVersion() throws MdaSdkException;

    /**
     * Returns an identity of the user for whom the service currently collects credentials.
     *
     * @throws MdaSdkException can be thrown in case of an any connection or server error in between
     */
    IMdaUserIdentity getUserIdentity() throws MdaSdkException;


    /**
     * Returns user credentials for the given credential fields.
     *
     * @param fields fields list
     *
     * @throws MdaSdkException can be thrown in case of an any connection or server error in between
     */
    IMdaUserCredentials getUserCredentials(CredentialField... fields) throws MdaSdkException;

    /**
     * Returns user credentials for the given credential field ids.
     *
     * @param fieldIds fields list
     *
     * @throws MdaSdkException can be thrown in case of an any connection or server error in between
     */
    IMdaUserCredentials getUserCredentials(String... fieldIds) throws MdaSdkException;

    /**
     * Returns user credentials.
     *
     * @throws MdaSdkException can be thrown in case of an any connection or server error in between
     */
    IMdaUserCredentials getUserCredentials() throws MdaSdkException;

    /**
     * Passes provided user credentials to the service.
     *
     * @param credentials the credentials of the user
     *
     * @throws     MdaSdkException can be thrown in case of an any connection or server error in between
     */
    void setUserCredentials(Map<CredentialField, SecureString> credentials) throws MdaSdkException;

    /**
     * Checks if the client application has write permission for the user credentials.
     * <p>
     * @return the result reported by the service, or MdaSdkResult.exceptionOnSdkClientSide
     * if the client is not connected
     */
    MdaSdkResult checkCanSetUserCredentials();

    /**
     * Logs out the current user.
     *
     * @throws     MdaSdkException can be thrown in case of an any connection or server error in between
     */
    void logoutUser() throws MdaSdkException;

    /**
     * Requests subscription for all MDA events.
     * @param mdaEventsListener the listener receiving the events
     * @throws     MdaSdkException can be thrown in case of an any connection or server error in between
     */
    void subscribeForMdaEvents(IMdaEventsListener mdaEventsListener) throws MdaSdkException;

    /**
     * Requests subscription for the MDA event.
     * @param event the event for subscription
     * @param mdaEventsListener the listener receiving the event
     * @throws     MdaSdkException can be thrown in case of an any connection or server error in between
     */
    void subscribeForMdaEvent(MdaEvent event, IMdaEventsListener mdaEventsListener) throws MdaSdkException;

    /**
     * Cancels subscription to MDA events with handlers passed with calling IMdaClient.subscribeForMdaEvents and IMdaClient.subscribeForMdaEvent methods.
     */
    void unsubscribeFromMdaEvents();

    /**
     * Check if SDK is connected to Identity Service
     */
    boolean isConnected();

    /**
     * Instructs Identity Service to handle the event
     */
    void handleExternalEvent(MdaSdk.ExternalEvent externalEvent) throws MdaSdkException;

    /**
     * Inject a log line from SDK client application into SDK logging facility
     * @param severity an instance of {@link MdaLogSeverity}
     * @param message a message to be logged
     */
    void log(MdaLogSeverity severity, String message);
}
