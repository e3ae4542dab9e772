/*
 * Implements the client side of the Identity Service binding on Android: connect() resolves the
 * provider's service component, starts it and binds to it through a single MdaServiceConnection.
 * Most other calls verify the connection first and then delegate to that connection object.
 * Connection results reach the caller's listener asynchronously, posted to the main thread through
 * MdaSdkCore. Credential reads and writes, disconnect, unsubscribe and finalization call
 * SecureStringsManager.freeUpSecureStrings(). A caller is expected to connect and wait for
 * onConnected before other operations, which otherwise throw noConnectionToService.
 */
package com.zenvovo.imda.sdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.MdaServiceValidator;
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
import com.zenvovo.imda.sdk.notifications.MdaCriticalAlarmSessionFactory;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;
import com.zenvovo.imda.sdk.utils.secure.SecureString;
import com.zenvovo.imda.sdk.utils.secure.SecureStringsManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * IMdaClient implementation which binds to the Identity Service
 */
class MdaClient implements IMdaClient
{
    /**
     * Single connection object, created in the constructor and reused for every bind, unbind and
     * delegated service call.
     */
    private MdaServiceConnection      mServiceConnection;
    /**
     * Result of the last bindService call; isConnected needs both this and the connection's own
     * state to be true, and disconnect clears it before unbinding.
     */
    private boolean                   mServiceBound              = false;
    /**
     * Set by connect() and cleared by disconnect(); the posted callbacks read it only when they
     * run, so a listener cleared in between receives nothing.
     */
    private IMdaServiceConnectionListener mServiceConnectionListener;
    private Context                   mContext;

    /**
     * MdaClient constructor.
     * @param service The {@link Context} of the application
     */
    MdaClient(Context service)
    {
        super();

        // A null context is rejected up front because binding, unbinding and session creation all
        // use it.
        if (service == null)
            throw new InvalidParameterException("context parameter is null");

        mContext = service;
        mServiceConnection = new MdaServiceConnection();

        MdaSdkLogger.i("MdaClient instantiated, client SDK version: " + MdaSdk.getVersionName());
    }

    /**
     * Shared guard for the public operations; it runs after their parameter checks, so for example
     * activateCriticalAlarmSession(null) throws InvalidParameterException even while disconnected.
     */
    private void checkConnection() throws MdaSdkException
    {
        if (!isConnected())
            throw new MdaSdkException(MdaSdkResult.noConnectionToService, "MdaClient is not connected to Identity Service");
    }

    private void notifyConnectionFailed(final MdaSdkResult result)
    {
        // Posting defers the callback until after connect() has returned, the same as the
        // already-connected path.
        MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mServiceConnectionListener != null)
                    mServiceConnectionListener.onConnectionFailed(result);
            }
        });
    }

    @Override
    public IMdaCriticalAlarmSession activateCriticalAlarmSession(final UUID sessionUuid) throws MdaSdkException
    {
        if (sessionUuid == null)
            throw new InvalidParameterException("sessionUuid parameter is null");

        checkConnection();

        // The service is told first, so if that call throws, no local session object is created.
        mServiceConnection.activateCriticalAlarmSession(sessionUuid);

        // The returned session object is built locally by the factory from the UUID and context.
        return MdaCriticalAlarmSessionFactory.create(sessionUuid, mContext);
    }

    @Override
    public MdaSdkResult checkCanSetUserCredentials()
    {
        // Not being connected is logged and reported as a result value instead of an exception.
        try {
            checkConnection();
        } catch (MdaSdkException e)
        {
            MdaSdkLogger.x(e);
            return MdaSdkResult.exceptionOnSdkClientSide;
        }

        return mServiceConnection.checkCanSetUserCredentials();
    }

    @Override
    public void closeCriticalAlarmSession(final UUID sessionUuid) throws MdaSdkException
    {
        if (sessionUuid == null)
            throw new InvalidParameterException("sessionUuid parameter is null");

        checkConnection();

        mServiceConnection.closeCriticalAlarmSession(sessionUuid);
    }

    @Override
    public void connect(IMdaServiceConnectionListener connectionListener)
    {
        if (connectionListener == null)
            throw new InvalidParameterException("listener parameter is null");

        MdaSdkLogger.i("Connecting to IdentityService provider, SDK version: " + MdaSdk.getVersionName());

        // The listener is stored and handed to the connection before any early return, so the
        // already-connected and failure paths also report to it.
        mServiceConnectionListener = connectionListener;
        mServiceConnection.setServiceConnectionListener(mServiceConnectionListener);

        // A repeated connect while connected does not bind again; it only posts onConnected.
        if (isConnected()) {
            MdaSdkLogger.i("Already bound to Identity Service");

            MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mServiceConnectionListener != null)
                        mServiceConnectionListener.onConnected();
                }
            });

            return;
        }

        try {
            MdaSdkLogger.i("Initiating connection to Identity Service");

            ComponentName cn = MdaServiceValidator.getServiceComponentName(mContext);

            // A null component means no provider service could be resolved, reported as
            // noServiceProviderInstalled.
            if (cn == null)
            {
                notifyConnectionFailed(MdaSdkResult.noServiceProviderInstalled);
                return;
            }

            Intent serviceIntent = new Intent();

            serviceIntent.setPackage(mContext.getPackageName());
            serviceIntent.setComponent(cn);
            // The service is started before binding, and the bind uses BIND_AUTO_CREATE.
            mContext.startService(serviceIntent);

            mServiceBound = mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            MdaSdkLogger.i("Identity Service binding result: " + mServiceBound);

            // A false bind result leaves mServiceBound false, so isConnected stays false and
            // serviceBindingFailed is posted.
            if (!mServiceBound)
                notifyConnectionFailed(MdaSdkResult.serviceBindingFailed);
        }
        catch (Exception e) {
            // Any exception while resolving, starting or binding, not only SecurityException, is
            // reported as exceptionConnectingToService.
            MdaSdkLogger.x("SecurityException: can't bind to Identity Service, check permission in Manifest", e);

            notifyConnectionFailed(MdaSdkResult.exceptionConnectingToService);
        }
    }

    @Override
    public void disconnect()
    {
        // When not connected, the listener and secure strings are released, and a binding that
        // is still held is unbound.
        if (!isConnected())
        {
            MdaSdkLogger.i("MdaClient is not connected to Identity Service");

            mServiceConnectionListener = null;
            mServiceConnection.setServiceConnectionListener(null);

            // unbindService is called only when bindService had succeeded, since Android rejects
            // unbinding a connection that was never bound.
            if (mServiceBound)
            {
                mServiceBound = false;
                mContext.unbindService(mServiceConnection);
            }

            SecureStringsManager.getInstance().freeUpSecureStrings();

            return;
        }

        // Clearing the flag first makes isConnected false at once; events are unsubscribed and the
        // listener detached before the binding is released.
        mServiceBound = false;
        mServiceConnection.unsubscribeFromMdaEvents();
        mServiceConnectionListener = null;
        mServiceConnection.setServiceConnectionListener(null);
        mContext.unbindService(mServiceConnection);

        SecureStringsManager.getInstance().freeUpSecureStrings();
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        // Runs when the instance is garbage collected, releasing secure strings even if disconnect
        // was never called.
        SecureStringsManager.getInstance().freeUpSecureStrings();
    }

    @Override
    public MdaState getMdaState() throws MdaSdkException
    {
        checkConnection();

        return mServiceConnection.getMdaState();
    }

    @Override
    public long getServerApiVersion() throws MdaSdkException
    {
        checkConnection();

        return mServiceConnection.getServerVersion();
    }

    @Override
    public IMdaUserCredentials getUserCredentials() throws MdaSdkException
    {
        checkConnection();

        // Secure strings held from earlier calls are released before the new credentials are
        // fetched and wrapped.
        SecureStringsManager.getInstance().freeUpSecureStrings();

        return new MdaUserCredentials(mServiceConnection.getUserCredentials());
    }

    @Override
    public IMdaUserIdentity getUserIdentity() throws MdaSdkException
    {
        checkConnection();

        return mServiceConnection.getUserIdentity();
    }

    @Override
    public IMdaUserCredentials getUserCredentials(String... fieldIds) throws MdaSdkException
    {
        checkConnection();

        SecureStringsManager.getInstance().freeUpSecureStrings();

        return new MdaUserCredentials(mServiceConnection.getUserCredentials(fieldIds));
    }

    @Override
    public IMdaUserCredentials getUserCredentials(CredentialField... fields) throws MdaSdkException
    {
        checkConnection();

        // Each field is reduced to its id and sent through the same id-based request; an empty
        // argument list yields an empty id array.
        List<String> fieldList = new ArrayList<>();
        for (CredentialField credentialField : fields)
            fieldList.add(credentialField.getId());

        SecureStringsManager.getInstance().freeUpSecureStrings();

        return new MdaUserCredentials(mServiceConnection.getUserCredentials(fieldList.toArray(new String[0])));
    }

    @Override
    public void handleExternalEvent(MdaSdk.ExternalEvent externalEvent) throws MdaSdkException
    {
        if (externalEvent == null)
            throw new InvalidParameterException("externalEvent parameter is null");

        checkConnection();

        mServiceConnection.handleExternalEvent(externalEvent);
    }

    @Override
    public boolean isConnected()
    {
        // True only while the bind succeeded and the connection reports the service as connected;
        // after disconnect it is false whatever the connection reports.
        return mServiceBound && mServiceConnection.isServiceConnected();
    }

    @Override
    public void log(MdaLogSeverity severity, String message)
    {
        // Null arguments are rejected even when disconnected; when not connected the line is
        // dropped without an error.
        if (message == null)
            throw new InvalidParameterException("message parameter is null");

        if (severity == null)
            throw new InvalidParameterException("severity parameter is null");

        try {
            checkConnection();
        } catch (MdaSdkException e) {
            return;
        }

        mServiceConnection.log(severity, message);
    }

    @Override
    public void logoutUser() throws MdaSdkException
    {
        checkConnection();

        mServiceConnection.logoutUser();
    }

    @Override
    public UUID openCriticalAlarmSession() throws MdaSdkException
    {
        checkConnection();

        return mServiceConnection.openCriticalAlarmSession();
    }

    @Override
    public void setUserCredentials(Map<CredentialField, SecureString> credentials) throws MdaSdkException
    {
        if (credentials == null)
            throw new InvalidParameterException("credentials parameter is null");

        checkConnection();

        // Keys become their string ids; two fields sharing an id keep only the value put last in
        // the source map's iteration order.
        Map<String, SecureString> credentialStringIds = new HashMap<>();

        for (Map.Entry<CredentialField, SecureString> entry : credentials.entrySet())
            credentialStringIds.put(entry.getKey().getId(), entry.getValue());

        mServiceConnection.setUserCredentials(credentialStringIds);

        // The release runs only after the service call returns without throwing.
        SecureStringsManager.getInstance().freeUpSecureStrings();
    }

    @Override
    public void subscribeForMdaEvent(MdaEvent event, IMdaEventsListener mdaEventsListener) throws MdaSdkException
    {
        if (event == null)
            throw new InvalidParameterException("event parameter is null");

        if (mdaEventsListener == null)
            throw new InvalidParameterException("listener parameter is null");

        checkConnection();

        mServiceConnection.subscribeForMdaEvent(event, mdaEventsListener);
    }

    @Override
    public void subscribeForMdaEvents(IMdaEventsListener mdaEventsListener) throws MdaSdkException
    {
        if (mdaEventsListener == null)
            throw new InvalidParameterException("listener parameter is null");

        checkConnection();

        mServiceConnection.subscribeForMdaEvents(mdaEventsListener);
    }

    @Override
    public void unsubscribeFromMdaEvents()
    {
        // Unlike the other operations, this does not check the connection and never throws
        // MdaSdkException.
        mServiceConnection.unsubscribeFromMdaEvents();

        SecureStringsManager.getInstance().freeUpSecureStrings();
    }

}
