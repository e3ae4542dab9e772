/*
 * Holds one binding to an Identity Service Provider and turns each SDK call into an AIDL call on
 * the bound IMdaIdentityService, mapping the returned long ids to MdaSdkResult and throwing
 * MdaSdkException when the result is not the expected one. onServiceConnected stores the binder
 * proxy and reads the provider's protocol version into mServiceVersion, and the methods then check
 * that version before they call: below 3 credentials come back through a map, while opening or
 * activating critical alarm sessions needs 4, external events need 5 and logout needs 6. Event
 * listeners are kept locally. A single remote callback is registered when the first listener
 * arrives, and that callback fans each event out on the main thread. Every remote method goes
 * through mBoundServiceInterface, which is set on connect and cleared on disconnect.
 */
package com.zenvovo.imda.sdk.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.aidl.IMdaEventCallback;
import com.zenvovo.imda.sdk.aidl.IMdaIdentityService;
import com.zenvovo.imda.sdk.client.callbacks.IMdaEventsListener;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.MdaEvent;
import com.zenvovo.imda.sdk.common.MdaLogSeverity;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.common.MdaState;
import com.zenvovo.imda.sdk.common.MdaUserInfo;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.exceptions.MdaSdkInternalException;
import com.zenvovo.imda.sdk.models.IMdaUserIdentity;
import com.zenvovo.imda.sdk.utils.AidlSafeRoutine;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;
import com.zenvovo.imda.sdk.utils.secure.SecureString;
import com.zenvovo.imda.sdk.utils.secure.SecureStringsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Represents actual connection to some Identity Service Provider via AIDL interface.
 */
class MdaServiceConnection implements ServiceConnection {

    /**
     * Protocol version assumed until the provider reports its own, and restored when that query
     * fails in onServiceConnected; at 2 every version-checked method below is unavailable and
     * getUserCredentials takes the map path.
     */
    private static final int DEFAULT_SERVICE_VERSION_FOR_COMMUNICATION = 2;

    /**
     * Proxy for the bound provider, set in onServiceConnected and nulled in onServiceDisconnected;
     * every remote method in this class calls through it.
     */
    private IMdaIdentityService mBoundServiceInterface;
    /**
     * Receives onConnected and onDisconnected, both delivered on the main thread; when it is null
     * both notifications are dropped.
     */
    private IMdaServiceConnectionListener mServiceConnectionListener;
    /**
     * Compared against the thresholds 3, 4, 5 and 6 before version-dependent calls; for example a
     * provider reporting 4 can open sessions, but handleExternalEvent and logoutUser throw
     * apiNotAvailable.
     */
    private long mServiceVersion = DEFAULT_SERVICE_VERSION_FOR_COMMUNICATION;

    /**
     * Listeners for every event; subscribeForMdaEvents(listener) keeps it free of duplicates.
     */
    private List<IMdaEventsListener> mMdaAllEventListeners = new ArrayList<>();
    /**
     * Listeners per event; a list is created on first use and no single entry is ever removed, so
     * a key stays until unsubscribeFromMdaEvents clears the map, and the same listener added twice
     * to one list is called twice.
     */
    private Map<MdaEvent, List<IMdaEventsListener>> mMdaSpecificEventListeners = new EnumMap<>(MdaEvent.class);
    /**
     * Becomes true only after onServiceConnected has settled the version, and false again in
     * onServiceDisconnected.
     */
    private boolean mServiceConnected = false;

    /**
     * The one callback object registered with and unregistered from the provider; reusing this
     * instance lets unsubscribeFromMdaEvents pass exactly the object that was subscribed.
     */
    private IMdaEventCallback mEventsCallback = new IMdaEventCallback.Stub() {
        @Override
        public void onEvent(final int eventCode) {
            // Codes that MdaEvent does not map resolve to unknown and are dropped before any
            // listener sees them.
            final MdaEvent event = MdaEvent.fromInt(eventCode);

            if (event == MdaEvent.unknown) {
                return;
            }

            // Dispatch is posted to the main thread via MdaSdkCore, so listeners run there
            // whichever thread delivered the AIDL callback.
            MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Catch-all listeners run first, then those registered for this specific
                    // event; a listener present in both receives the event twice.
                    for (IMdaEventsListener listener : mMdaAllEventListeners) {
                        listener.onEvent(event);
                    }

                    List<IMdaEventsListener> specificEventListeners = mMdaSpecificEventListeners.get(event);
                    if (specificEventListeners != null) {
                        for (IMdaEventsListener listener : specificEventListeners) {
                            listener.onEvent(event);
                        }
                    }

                    // Runs only after every listener has returned, so tracked secure strings are
                    // released once the event has been handled.
                    SecureStringsManager.getInstance().freeUpSecureStrings();
                }
            });
        }
    };

    /**
     * Converts the untyped map from the AIDL identity call into a typed one, checking that each
     * key is a String and each value a SecureString; the first bad entry aborts with
     * MdaSdkInternalException and no partial map is returned, and an empty input gives an empty
     * map.
     */
    private static Map<String, SecureString> checkedAidlUserIdentityMap(final Map<?, ?> mapCandidate) throws MdaSdkInternalException {
        Map<String, SecureString> userIdentityMap = new HashMap<>();
        for (Object objCandidate : mapCandidate.entrySet()) {
            Map.Entry<?, ?> entry;
            try {
                entry = (Map.Entry<?, ?>) objCandidate;
            } catch (ClassCastException e) {
                String errorMessage = "UserIdentity Map contains wrong Entry";
                MdaSdkLogger.x(errorMessage, e);
                throw new MdaSdkInternalException(errorMessage);
            }

            if (!(entry.getKey() instanceof String)) {
                throw new MdaSdkInternalException("UserIdentity Map contains wrong Key type");
            }
            if (!(entry.getValue() instanceof SecureString)) {
                throw new MdaSdkInternalException("UserIdentity Map contains wrong Value type for Key: " + entry.getKey().toString());
            }

            userIdentityMap.put((String) entry.getKey(), (SecureString) entry.getValue());
        }
        return userIdentityMap;
    }

    /**
     * True when any listener of either kind is registered; callers check it before adding, to
     * detect the move from zero listeners, which is when the remote callback must be registered.
     */
    private boolean hasMdaEventsListeners() {
        return !mMdaAllEventListeners.isEmpty() || !mMdaSpecificEventListeners.isEmpty();
    }

    /**
     * Builds an MdaUserIdentity from the typed map: username, displayName and domain fill their
     * own fields and stay empty strings when absent, and other keys are copied into the extra-info
     * map as plain strings; a null map yields null.
     */
    private static IMdaUserIdentity parseUserIdentity(final Map<String, SecureString> srcMap) {
        if (srcMap == null) {
            return null;
        }

        String userName = "";
        String displayName = "";
        String domain = "";

        Map<String, String> extraIdentityInfo = new HashMap<>();

        for (Map.Entry<String, SecureString> entry : srcMap.entrySet()) {
            String key = entry.getKey();
            // Each value becomes an ordinary String here, so the identity object holds plain text
            // rather than SecureString.
            String value = entry.getValue().toInsecureString();
            // Only the key is logged, never the value.
            MdaSdkLogger.i("Received user identity info key: " + key);

            // Enum valueOf accepts only the names of MdaUserInfo constants and throws
            // IllegalArgumentException for any other text, so the default branch collects keys
            // that name the remaining MdaUserInfo constants.
            switch (MdaUserInfo.valueOf(key)) {
                case username:
                    userName = value;
                    break;

                case displayName:
                    displayName = value;
                    break;

                case domain:
                    domain = value;
                    break;

                default:
                    extraIdentityInfo.put(key, value);
                    break;
            }
        }

        return new MdaUserIdentity(userName, displayName, domain, extraIdentityInfo);
    }

    /**
     * Needs protocol 4 or later, otherwise it throws apiNotAvailable without calling the provider;
     * the UUID is sent as its string form, and any result other than success is thrown as
     * MdaSdkException carrying that result.
     */
    void activateCriticalAlarmSession(final UUID sessionUuid) throws MdaSdkException {

        if (mServiceVersion < 4) {
            throw new MdaSdkException(MdaSdkResult.apiNotAvailable, "Identity Service Provider protocol version doesn't support Critical Alarm notification API: activateCriticalAlarmSession()");
        }

        final UUID finalSessionUuid = sessionUuid;
        MdaSdkResult activateSessionResult;
        activateSessionResult = MdaSdkResult.fromId(
                AidlSafeRoutine.run(
                        new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
                            @Override
                            public Long run() throws RemoteException {
                                return mBoundServiceInterface.activateCriticalAlarmSession(finalSessionUuid.toString());
                            }
                        },
                        new AidlSafeRoutine.IMdaSdkRoutine() {
                            // This second routine, handed to AidlSafeRoutine next to the remote
                            // call, raises inconsistentServiceResponse; the other throwing methods
                            // below use the same pairing with their own messages.
                            @Override
                            public void run() throws MdaSdkException {
                                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to activate Critical Alarm Session.");
                            }
                        }));

        switch (activateSessionResult) {
            case success:
                return;

            default:
                throw new MdaSdkException(activateSessionResult, "Failed to activate Critical Alarm Session. Error: " + activateSessionResult.name());
        }
    }

    /**
     * Unlike the other result-producing methods this one declares no exception: the provider's
     * result is returned as is, and the id of exceptionOnSdkClientSide is passed to
     * AidlSafeRoutine in place of a throwing routine.
     */
    MdaSdkResult checkCanSetUserCredentials() {
        return MdaSdkResult.fromId(
                AidlSafeRoutine.run(
                        new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
                            @Override
                            public Long run() throws RemoteException {
                                return mBoundServiceInterface.checkCanSetUserCredentials();
                            }
                        },
                        MdaSdkResult.exceptionOnSdkClientSide.getId()));
    }

    /**
     * The provider's result is only logged and never reported to the caller.
     */
    void closeCriticalAlarmSession(final UUID sessionUuid) {

        if (mServiceVersion < 4) {
            MdaSdkLogger.e("Identity Service Provider protocol version doesn't support Critical Alarm notification API. closeCriticalAlarmSession()");
        }

        final UUID finalSessionUuid = sessionUuid;

        AidlSafeRoutine.run(
                new AidlSafeRoutine.IAidlVoidRoutine() {
                    @Override
                    public void run() throws RemoteException, MdaSdkInternalException {
                        MdaSdkResult closeSessionResult;
                        closeSessionResult = MdaSdkResult.fromId(mBoundServiceInterface.closeCriticalAlarmSession(finalSessionUuid.toString()));
                        MdaSdkLogger.i("Critical Alarm Session closing result: " + closeSessionResult.name());
                    }
                });
    }

    /**
     * Maps the provider's state id through MdaState.fromId.
     */
    MdaState getMdaState() throws MdaSdkException {
        return AidlSafeRoutine.run(
                new AidlSafeRoutine.IAidlNonNullRoutine<MdaState>() {
                    @Override
                    public MdaState run() throws RemoteException {
                        return MdaState.fromId(mBoundServiceInterface.getMdaState());
                    }
                },
                new AidlSafeRoutine.IMdaSdkRoutine() {
                    @Override
                    public void run() throws MdaSdkException {
                        throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to get Identity Service Provider app state");
                    }
                });
    }

    /**
     * Reads the provider's protocol version; onServiceConnected calls it right after binding and
     * stores the answer in mServiceVersion.
     */
    long getServerVersion() throws MdaSdkException {
        return AidlSafeRoutine.run(
                new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
                    @Override
                    public Long run() throws RemoteException {
                        return mBoundServiceInterface.getServerApiVersion();
                    }
                },
                new AidlSafeRoutine.IMdaSdkRoutine() {
                    @Override
                    public void run() throws MdaSdkException {
                        throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to get Zenvovo SDK version");
                    }
                });
    }

    /**
     * Requests the named credential fields and returns what the provider supplied, keyed by field
     * name; any result other than success throws with that result, so a returned map always comes
     * from a successful call, and with no fields an empty list is sent.
     */
    Map<String, SecureString> getUserCredentials(final String... fields) throws MdaSdkException {
        final Map<String, SecureString> result = new HashMap<>();
        // Arrays.asList gives a fixed-size view of the varargs array, so it is copied into an
        // ArrayList before being handed to the remote call.
        final List<String> credentialFields = new ArrayList<>(Arrays.asList(fields));
        MdaSdkResult getCredentialsResult;
        getCredentialsResult = MdaSdkResult.fromId(
                AidlSafeRoutine.run(
                        new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
                            @Override
                            public Long run() throws RemoteException {
                                // Protocol versions below 3 fill the map directly, newer ones return a Bundle
                                if (mServiceVersion < 3) {
                                    // On this path the provider fills result directly through the
                                    // map parameter.
                                    return mBoundServiceInterface.getUserCredentials(credentialFields, result);
                                }
                                else {
                                    Bundle credentialsBundle = new Bundle();
                                    // Without the SDK's class loader the Bundle could not
                                    // unmarshal the SecureString parcelables that getParcelable
                                    // reads below.
                                    credentialsBundle.setClassLoader(SecureString.class.getClassLoader());
                                    long getCredentialsResult = mBoundServiceInterface.getUserCredentialsBundle(credentialFields, credentialsBundle);
                                    // Copies every key the provider put in the Bundle, whether or
                                    // not it was requested.
                                    for (String key : credentialsBundle.keySet()) {
                                        SecureString credentialSecureString = (SecureString) credentialsBundle.getParcelable(key);
                                        result.put(key, credentialSecureString);
                                    }
                                    return getCredentialsResult;
                                }
                            }
                        },
                        new AidlSafeRoutine.IMdaSdkRoutine() {
                            @Override
                            public void run() throws MdaSdkException {
                                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to get user credentials.");
                            }
                        }));

        switch (getCredentialsResult) {
            case success:
                break;

            default:
                throw new MdaSdkException(getCredentialsResult, "Failed to get user app credentials. Result: " + getCredentialsResult.name());
        }

        MdaSdkLogger.i("Get user credentials result: " + getCredentialsResult.name());

        return result;
    }

    /**
     * Chains the remote fetch, the entry-type check and parsing inside one nullable routine; a bad
     * entry throws MdaSdkInternalException out of the routine body, and unlike the other getters
     * this method declares no MdaSdkException.
     */
    IMdaUserIdentity getUserIdentity() {
        return AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNullableRoutine<IMdaUserIdentity>() {
            @Override
            public IMdaUserIdentity run() throws RemoteException, MdaSdkInternalException {
                return parseUserIdentity(checkedAidlUserIdentityMap(mBoundServiceInterface.getUserIdentity()));
            }
        });
    }

    /**
     * Needs protocol 5; sends the event's id and accepts only success, throwing any other result.
     */
    void handleExternalEvent(final MdaSdk.ExternalEvent externalEvent) throws MdaSdkException {
        if (mServiceVersion < 5) {
            throw new MdaSdkException(MdaSdkResult.apiNotAvailable, "Identity Service Provider protocol version doesn't support external events handling: handleExternalEvent(externalEvent)");
        }

        MdaSdkResult handleExternalEventResult = MdaSdkResult.fromId(
                AidlSafeRoutine.run(
                        new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
                            @Override
                            public Long run() throws RemoteException {
                                return mBoundServiceInterface.handleExternalEvent(externalEvent.getId());
                            }
                        },
                        new AidlSafeRoutine.IMdaSdkRoutine() {
                            @Override
                            public void run() throws MdaSdkException {
                                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to handle MdaSdk.ExternalEvent.");
                            }
                        }));

        switch (handleExternalEventResult) {
            case success:
                return;

            default:
                throw new MdaSdkException(handleExternalEventResult, "Failed to open critical alarm session. Error: " + handleExternalEventResult.name());
        }
    }

    boolean isServiceConnected() {
        return mServiceConnected;
    }

    /**
     * Forwards a log line to the provider using the severity's id; no result is checked.
     */
    void log(final MdaLogSeverity severity, final String message) {
        final MdaLogSeverity finalLogSeverity = severity;
        final String finalMessage = message;

        AidlSafeRoutine.run(
                new AidlSafeRoutine.IAidlVoidRoutine() {
                    @Override
                    public void run() throws RemoteException {
                        mBoundServiceInterface.log(finalLogSeverity.getId(), finalMessage);
                    }
                });
    }

    /**
     * Needs protocol 6. Only asyncHandling counts as accepted, and any other result, success
     * included, is thrown as MdaSdkException.
     */
    void logoutUser() throws MdaSdkException {
        if (mServiceVersion < 6) {
            throw new MdaSdkException(MdaSdkResult.apiNotAvailable, "Identity Service Provider protocol version doesn't support logoutUser() method.");
        }

        MdaSdkResult logoutUserResult = MdaSdkResult.fromId(
                AidlSafeRoutine.run(
                        new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
                            @Override
                            public Long run() throws RemoteException {
                                return mBoundServiceInterface.logoutUser();
                            }
                        },
                        new AidlSafeRoutine.IMdaSdkRoutine() {
                            @Override
                            public void run() throws MdaSdkException {
                                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to trigger user logout.");
                            }
                        }));

        switch (logoutUserResult) {
            case asyncHandling:
                break;

            default:
                throw new MdaSdkException(logoutUserResult, "Failed to trigger user logout. Error: " + logoutUserResult.name());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Must be set first, because the version query and the resubscription below both call
        // through it.
        mBoundServiceInterface = IMdaIdentityService.Stub.asInterface(service);

        // MdaSdkCore learns of the live connection before the version is known and before
        // mServiceConnected is set.
        MdaSdkCore.getInstance().onMdaServiceConnectionEstablished(this);

        try {
            // A failed query falls back to 2, which leaves every version-checked method
            // unavailable for this binding.
            mServiceVersion = getServerVersion();
            MdaSdkLogger.i("Got IdentityService version: " + mServiceVersion);
        } catch (MdaSdkException e) {
            MdaSdkLogger.x("Failed to get service API version, defaulting to 2", e);
            mServiceVersion = DEFAULT_SERVICE_VERSION_FOR_COMMUNICATION;
        }

        // Set only once the version is settled, so a true isServiceConnected means mServiceVersion
        // holds its value for this binding.
        mServiceConnected = true;

        // Listeners added earlier, for example before a reconnect, are still in the local lists,
        // so the remote callback is registered again on the new binding; a failure is only logged
        // and the connection still counts as established.
        if (hasMdaEventsListeners()) {
            try {
                subscribeForMdaEvents();
            } catch (MdaSdkException e) {
                MdaSdkLogger.x(e.getMessage(), e);
            }
        }

        // The listener is told last, on the main thread, after the version and subscriptions are
        // in place.
        MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mServiceConnectionListener != null) {
                    mServiceConnectionListener.onConnected();
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the proxy is dropped; the local listener lists are kept so the next
        // onServiceConnected can resubscribe them.
        mBoundServiceInterface = null;

        MdaSdkCore.getInstance().onMdaServiceConnectionClosed(this);

        mServiceConnected = false;
        MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mServiceConnectionListener != null) {
                    mServiceConnectionListener.onDisconnected();
                }
                // Secure strings are released after the disconnect listener has run.
                SecureStringsManager.getInstance().freeUpSecureStrings();
            }
        });
    }

    /**
     * Needs protocol 4. The provider returns a result id and writes the new session's UUID text
     * into outputBundle; a non-success result throws with that result, and a missing, empty or
     * unparsable value each throws inconsistentServiceResponse.
     */
    UUID openCriticalAlarmSession() throws MdaSdkException {
        if (mServiceVersion < 4) {
            throw new MdaSdkException(MdaSdkResult.apiNotAvailable, "Identity Service Provider protocol version doesn't support Critical Alarm notification API: openCriticalAlarmSession()");
        }

        final Bundle outputBundle = new Bundle();

        MdaSdkResult openSessionResult;

        openSessionResult = MdaSdkResult.fromId(
                AidlSafeRoutine.run(
                        new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
                            @Override
                            public Long run() throws RemoteException {
                                return mBoundServiceInterface.openCriticalAlarmSession(outputBundle);
                            }
                        },
                        new AidlSafeRoutine.IMdaSdkRoutine() {
                            @Override
                            public void run() throws MdaSdkException {
                                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to open critical alarm session.");
                            }
                        }));

        switch (openSessionResult) {
            case success:
                break;

            default:
                throw new MdaSdkException(openSessionResult, "Failed to open critical alarm session. Error: " + openSessionResult.name());
        }

        // A missing key reads as null through the explicit default and is caught by the next
        // check.
        String outputUuid = outputBundle.getString("MDA_BUNDLE_PARAM_SESSION_UUID", null);
        if (outputUuid == null) {
            throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Identity Service Provider returned null for UUID of created Critical Alarm Session");
        }

        if (outputUuid.isEmpty()) {
            throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Identity Service Provider returned empty value for UUID of created Critical Alarm Session");
        }

        UUID sessionUuid;
        try {
            // For example the text "abc" makes UUID.fromString throw IllegalArgumentException,
            // which is rethrown as inconsistentServiceResponse.
            sessionUuid = UUID.fromString(outputUuid);
        } catch (IllegalArgumentException e) {
            throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Identity Service Provider returned invalid Critical Alarm Session UUID");
        }

        return sessionUuid;
    }

    /**
     * Can be set before connecting, because it is read only when the main-thread notifications
     * run.
     */
    void setServiceConnectionListener(IMdaServiceConnectionListener listener) {
        mServiceConnectionListener = listener;
    }

    /**
     * Sends the map as given and throws unless the provider answers success; afterwards the raw
     * long is logged, not the enum name.
     */
    void setUserCredentials(final Map<String, SecureString> credentials) throws MdaSdkException {
        final Map<String, SecureString> finalCredentials = credentials;
        long langResult = AidlSafeRoutine.run(
                new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
                    @Override
                    public Long run() throws RemoteException {
                        return mBoundServiceInterface.setUserCredentials(finalCredentials);
                    }
                },
                new AidlSafeRoutine.IMdaSdkRoutine() {
                    @Override
                    public void run() throws MdaSdkException {
                        throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to set user credentials.");
                    }
                });
        MdaSdkResult setCredentialsResult = MdaSdkResult.fromId(langResult);

        switch (setCredentialsResult) {
            case success:
                break;

            default:
                throw new MdaSdkException(setCredentialsResult, "Failed to set user credentials. Error: " + setCredentialsResult.name());
        }

        MdaSdkLogger.i("Set user credentials result: " + langResult);
    }

    /**
     * Registers the remote callback only when this is the first listener of any kind, then appends
     * to the per-event list; the remote step runs before the local add, so a subscription failure
     * leaves both lists unchanged.
     */
    void subscribeForMdaEvent(MdaEvent event, IMdaEventsListener listener) throws MdaSdkException {
        if (!hasMdaEventsListeners()) {
            subscribeForMdaEvents();
        }

        List<IMdaEventsListener> listeners = mMdaSpecificEventListeners.get(event);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mMdaSpecificEventListeners.put(event, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Same first-listener rule as subscribeForMdaEvent; a listener already present is not added
     * again.
     */
    void subscribeForMdaEvents(IMdaEventsListener listener) throws MdaSdkException {
        if (!hasMdaEventsListeners()) {
            subscribeForMdaEvents();
        }

        if (!mMdaAllEventListeners.contains(listener)) {
            mMdaAllEventListeners.add(listener);
        }
    }

    /**
     * Unregisters the shared callback and then clears both lists; the clearing comes after the
     * remote call inside the routine, so a RemoteException there leaves the listeners in place,
     * while after a clear the next subscribe registers the callback again.
     */
    void unsubscribeFromMdaEvents() {
        AidlSafeRoutine.run(
                new AidlSafeRoutine.IAidlVoidRoutine() {
                    @Override
                    public void run() throws RemoteException {
                        mBoundServiceInterface.unsubscribeFromMdaEvents(mEventsCallback);

                        mMdaAllEventListeners.clear();
                        mMdaSpecificEventListeners.clear();
                    }
                });
    }

    /**
     * Registers mEventsCallback with the provider; a failure surfaces as MdaSdkException with
     * result failure.
     */
    private void subscribeForMdaEvents() throws MdaSdkException {
        AidlSafeRoutine.run(
                new AidlSafeRoutine.IAidlVoidRoutine() {
                    @Override
                    public void run() throws RemoteException {
                        mBoundServiceInterface.subscribeForMdaEvents(mEventsCallback);
                    }
                },
                new AidlSafeRoutine.IMdaSdkRoutine() {
                    @Override
                    public void run() throws MdaSdkException {
                        throw new MdaSdkException(MdaSdkResult.failure, "Failed to subscribe to Zenvovo SDK");
                    }
                });
    }

}
