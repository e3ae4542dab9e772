package net.quaritor.mobicontrol.shareddevice;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.zenvovo.AuthenticatorLifecycle;
import app.shareddevice.SharedDeviceNavigator;
import app.shareddevice.SharedDeviceResourceHelper;

/**
 * Handles shared device events: logout, wipe, charger, connection and screen changes,
 * and the presentation of the session PIN page.
 */
@Subscriber
public class SharedDeviceEventHandler {

    private final SharedDeviceManager sharedDeviceManager;

    private final MessageBus messageBus;
    private final AuthenticatorLifecycle sessionInitializer;
    private final Context context;
    private final SharedDeviceNavigator sessionPinPageLauncher;
    private final SharedDeviceSettings sharedDeviceStorage;

    private final SharedDeviceLogoutHelper logoutHelper;
    private final SharedDeviceResourceHelper policyController;

    @Inject
    SharedDeviceEventHandler(SharedDeviceManager sharedDeviceManager, MessageBus messageBus, AuthenticatorLifecycle sessionInitializer,
                             Context context, SharedDeviceNavigator sessionPinPageLauncher, SharedDeviceSettings sharedDeviceStorage,
                             SharedDeviceLogoutHelper logoutHelper, SharedDeviceResourceHelper policyController) {
        this.sharedDeviceManager = sharedDeviceManager;
        this.messageBus = messageBus;
        this.sessionInitializer = sessionInitializer;
        this.context = context;
        this.sessionPinPageLauncher = sessionPinPageLauncher;
        this.sharedDeviceStorage = sharedDeviceStorage;
        this.logoutHelper = logoutHelper;
        this.policyController = policyController;
    }

    /**
     * Wipes the shared device session when the agent is wiped.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        // Clears the stored user only. Unlike wipeConfiguration, no wipe or configuration message
        // follows.
        sharedDeviceManager.wipeSession();
    }

    /**
     * Initializes shared device support and announces a configuration change.
     */
    public void initialize(){
        LOGGER.debug("Initialize");
        sessionInitializer.initialize();
        policyController.checkAndDownloadLogo();
        // Sent last, so listeners refresh only after authenticator setup and the logo download
        // have been started.
        messageBus.send(SharedDeviceConstants.MessageNames.CONFIGURATION_CHANGED);
    }


    /**
     * Handles the coordinated logout flow triggered internally or by lifecycle events.
     */
    @Subscriptions(@Subscription(SharedDeviceConstants.MessageNames.SHARED_DEVICE_LOGOUT))
    public void onSharedDeviceLogout() {
       // Also called directly on reconnect to resend a logout whose notification failed earlier.
       logoutHelper.sendLogoutNotification();
    }

    /**
     * Logs out the shared device user when power gets connected and the settings ask for it.
     * @param msg the message carrying the power broadcast.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.CHARGER_UNPLUGGED"))
    public void onChargerUnplugged(Message2 msg) {
        // The login check comes first, so the payload is read only for a logged-in shared user.
        // The action must be ACTION_POWER_CONNECTED, whatever the topic name says.
        if((sharedDeviceManager.isLoggedInAsSharedUser()) &&
                (Intent.ACTION_POWER_CONNECTED.equals(((Intent)msg.getPayload().getObject("broadcast_message")).getAction()))
                && sharedDeviceStorage.isPowerConnectedLogout()) {
            LOGGER.debug("Logging out the user due to cradle connect");
            logoutHelper.logoutSharedDevice(SharedDeviceLogoutHelper.LogoutReason.CHARGING_INITIATED);
        }
    }

    /**
     * Handles connection state changes to send a pending logout or time out the PIN page.
     * @param msg incoming message containing connection state.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionStateChanged(Message2 msg) {
        String status = msg.getStatus();
        // Statuses other than "connected" and "disconnected" are ignored.
        if("connected".equals(status)) {
            // A non-empty stored reason means an earlier notification was not sent.
            if (StringUtils.isNotEmpty(sharedDeviceStorage.getLogoutReason())) {
                LOGGER.debug("Network is available, handle the pending shared device logout");
                onSharedDeviceLogout();
            }
        } else if ("disconnected".equals(status)) {
            // Losing the connection is handled like a screen-off, which acts only while a reason
            // is pending.
            onScreenOffPinTimeout();
        }
    }
    /**
     * Sends a broadcast message to remove the PIN activity.
     * This method is responsible for broadcasting an intent to remove the PIN
     * activity from the system.
     */
    public void sendRemovePinBroadcast(){
        // LocalBroadcastManager delivers only to receivers registered in this process.
        Intent intent = new Intent(REMOVE_PIN_ACTIVITY_ACTION);
        final LocalBroadcastManager localBroadcastHelper = LocalBroadcastManager.getInstance(context);
        LOGGER.debug("Broadcasting the intent to remove pin page");
        localBroadcastHelper.sendBroadcast(intent);
    }
    /**
     * Removes the PIN page and logs out when the screen turns off while a logout reason is pending.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"))
    public void onScreenOffPinTimeout() {
        // Acts only while a logout reason is pending. The stored reason is then replaced by
        // PIN_PAGE_TIMEOUT.
        if(StringUtils.isNotEmpty(sharedDeviceStorage.getLogoutReason())) {
            // The PIN page is removed before the logout is dispatched.
            sendRemovePinBroadcast();
            logoutHelper.logoutSharedDevice(SharedDeviceLogoutHelper.LogoutReason.PIN_PAGE_TIMEOUT);
        }
    }

    /**
     * Shows the session PIN page.
     */
    public void showSessionPinPage() {
        LOGGER.debug("creating session pin page");
        sessionPinPageLauncher.showSessionPin(context);
    }


    /**
     * Resets shared device configuration and instructs the rest of the system to refresh state.
     */
    public void wipeConfiguration(){
        LOGGER.debug("wipe share device configuration");
        // Storage is cleared first, so listeners of the two messages below read the cleared state.
        sharedDeviceManager.wipeSession();
        messageBus.send(SharedDeviceConstants.MessageNames.SHARED_DEVICE_WIPE);
        // CONFIGURATION_CHANGED makes the redirect tracker recompute its origins.
        messageBus.send(SharedDeviceConstants.MessageNames.CONFIGURATION_CHANGED);
    }

    /**
     * Receivers of the remove-PIN broadcast must register for this exact action.
     */
    public static final String REMOVE_PIN_ACTIVITY_ACTION = "net.quaritor.mobicontrol.ACTION_REMOVE_PIN_ACTIVITY";

    private static final Logger LOGGER = LoggerFactory.getLogger(SharedDeviceEventHandler.class);
}
