/*
 * SharedDeviceManager that adds single sign-on through two authenticators, Microsoft (value 1) and
 * Zenvovo (value 2), each with its own ReportSettings storage. A provider counts as supported when
 * the shared settings report an SSO auth app type (hasNoSsoAuthAppType false) and its storage
 * isNotEmpty. Its storage's logged-in count acts as session state, and exactly 1 marks it active.
 * Most overrides walk AuthenticatorType entries in declaration order and let the first supported
 * provider decide, falling back to the superclass otherwise. On the configuration-changed message,
 * each active provider is either sent a logout or re-initialized.
 */
package net.quaritor.mobicontrol.shareddevice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;
import net.quaritor.mobicontrol.auth.SharedDevicePasswordPolicyStorage;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.shareddevice.ZenvovoSettings;
import app.shareddevice.MicrosoftSettings;
import app.shareddevice.ReportSettings;

import comm.messages.NotifyType;

import app.zenvovo.AuthenticatorLifecycle;
import app.zenvovo.UserDataModel;

import app.agent2.PhoneIdentifiers;

import app.accounts.ConnectionSettings;

import app.messagebus.MessageBus;

@Subscriber
public final class SharedDeviceSsoManager extends SharedDeviceManager {
    private final SharedDeviceSettings settingsStorage;

    private final MessageBus messageBus;

    private final MicrosoftSettings microsoftSsoStorage;

    private final ZenvovoSettings zenvovoSsoStorage;

    private final Provider<AuthenticatorLifecycle> authenticatorConnectionManager;

    /**
     * Auth app type cached by refreshAuthAppType after restoreState and
     * handleConfigurationWritten. It stays 0 when not logged in as a shared user, and 0 matches no
     * provider.
     */
    private int authAppType;

    @Inject
    public SharedDeviceSsoManager(final SharedDeviceSettings sharedDeviceSettingsStorage,
                                  final SharedDevicePasswordPolicyStorage sharedDevicePasswordPolicyStorage,
                                  final ConnectionSettings connectionSettings,
                                  final DevicePolicyManagerHandler devicePolicyManagerHandler,
                                  final PhoneIdentifiers hardwareInfo,
                                  final MessageBus messageBus,
                                  final MicrosoftSettings microsoftSsoStorage,
                                  final ZenvovoSettings zenvovoSsoStorage,
                                  final Provider<AuthenticatorLifecycle> authenticatorConnectionManager) {
        super(sharedDeviceSettingsStorage, sharedDevicePasswordPolicyStorage, connectionSettings, devicePolicyManagerHandler, hardwareInfo, messageBus);
        this.settingsStorage = sharedDeviceSettingsStorage;
        this.messageBus = messageBus;
        this.microsoftSsoStorage = microsoftSsoStorage;
        this.zenvovoSsoStorage = zenvovoSsoStorage;
        this.authenticatorConnectionManager = authenticatorConnectionManager;
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.multiuser.configuration_changed")})
    private void onConfigurationChanged() {
        for (AuthenticatorType entry : AuthenticatorType.getEntries()) {
            ReportSettings storage = getStorageFor(entry);
            if (isActive(storage)) {
                if (settingsStorage.hasNoSsoAuthAppType()) {
                    Integer currentAuthAppType = settingsStorage.getSsoAuthAppType();
                    int entryValue = entry.getValue();
                    if (currentAuthAppType == null || currentAuthAppType.intValue() != entryValue) {
                        sendLogout(entry);
                        continue;
                    }
                }
                storage.setLoggedInCount(0);
                initializeAuthenticator(entry);
            }
        }
    }

    /**
     * Linear scan over the entries. Unknown values, such as 0 or 3, give null.
     */
    private final AuthenticatorType findEntryByValue(int value) {
        Iterator<AuthenticatorType> it = AuthenticatorType.getEntries().iterator();
        while (it.hasNext()) {
            AuthenticatorType next = it.next();
            if (next.getValue() == value) {
                return next;
            }
        }
        return null;
    }

    private ReportSettings getStorageFor(final AuthenticatorType ssoProvider) {
        switch (ssoProvider) {
            case MICROSOFT_AUTHENTICATOR:
                return this.microsoftSsoStorage;
            case ZENVOVO:
                return this.zenvovoSsoStorage;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Only exactly 1 counts; 0 and 2 are inactive.
     */
    private boolean isActive(final ReportSettings reportSettings) {
        return reportSettings.getLoggedInCount() == 1;
    }

    private void sendLogout(AuthenticatorType sp) {
        messageBus.sendMessage(logoutAction(sp));
    }

    private String logoutAction(AuthenticatorType sp) {
        switch (sp) {
            case MICROSOFT_AUTHENTICATOR:
                return "net.quaritor.mobicontrol.multiuser.azure_logout";
            case ZENVOVO:
                return "net.quaritor.mobicontrol.multiuser.user_logout";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private void refreshAuthAppType() {
        // 0 is kept unless the user is logged in as a shared user; then the stored SSO auth app
        // type is unboxed.
        int appType = 0;
        if (isLoggedInAsSharedUser()) {
            Integer authType = this.settingsStorage.getSsoAuthAppType();
            appType = authType.intValue();
        }
        this.authAppType = appType;
    }

    private void initializeAuthenticator(AuthenticatorType sp) {
        switch (sp) {
            case MICROSOFT_AUTHENTICATOR:
                messageBus.sendMessage("net.quaritor.mobicontrol.multiuser.azure_update_user");
                return;
            case ZENVOVO:
                this.authenticatorConnectionManager.get().initialize();
                return;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public void saveLogoutInfo(final UserDataModel model) {
        // Zenvovo credentials go to Zenvovo storage only while that provider is supported.
        if (isStateSupported(AuthenticatorType.ZENVOVO.getValue())) {
            this.zenvovoSsoStorage.setCredentials(model);
        } else {
            super.saveLogoutInfo(model);
        }
    }

    @Override
    public void setStoredState(final int state) {
        if (this.settingsStorage.hasNoSsoAuthAppType()) {
            super.setStoredState(state);
        }
        for (AuthenticatorType sp : AuthenticatorType.getEntries()) {
            getStorageFor(sp).setLoggedInCount(isStateSupported(sp.getValue()) ? state : 0);
        }
    }

    public final MessageBus getMessageBus() {
        return this.messageBus;
    }

    @Override
    public boolean isStateSupported(int state) {
        if (!this.settingsStorage.hasNoSsoAuthAppType()) {
            AuthenticatorType supportedMode = findEntryByValue(state);
            return supportedMode != null ? getStorageFor(supportedMode).isNotEmpty() : false;
        }
        return false;
    }

    @Override
    public void clearSession() {
        // The Zenvovo user name is cleared before the superclass clears its own session.
        this.zenvovoSsoStorage.clearUsername();
        super.clearSession();
    }

    @Override
    public void handleConfigurationWritten() {
        if (isStateSupported(this.authAppType)) {
            AuthenticatorType entry = findEntryByValue(this.authAppType);
            if (entry != null) {
                getStorageFor(entry).setLoggedInCount(1);
            }
        }
        super.handleConfigurationWritten();
        refreshAuthAppType();
    }

    @Override
    public int getStoredState() {
        // The first supported provider in declaration order wins, so Microsoft (1) beats Zenvovo
        // (2).
        Iterator<AuthenticatorType> it = AuthenticatorType.getEntries().iterator();
        while (true) {
            if (!it.hasNext()) {
                return super.getStoredState();
            }
            AuthenticatorType entry = it.next();
            if (isStateSupported(entry.getValue())) {
                return entry.getValue();
            }
        }
    }

    @Override
    public UserDataModel getUserInfo() {
        if (isStateSupported(AuthenticatorType.ZENVOVO.getValue())) {
            return this.zenvovoSsoStorage.getCredentials();
        }
        return super.getUserInfo();
    }

    @Override
    public NotifyType getRoleType() {
        EnumEntries<AuthenticatorType> entries = AuthenticatorType.getEntries();
        Iterator<AuthenticatorType> it = entries.iterator();
        while (it.hasNext()) {
            if (isStateSupported(it.next().getValue())) {
                return NotifyType.SSO_USER_DETAIL;
            }
        }
        return super.getRoleType();
    }

    @Override
    protected int fetchState() {
        for (AuthenticatorType entry : AuthenticatorType.getEntries()) {
            ReportSettings storage = getStorageFor(entry);
            if (isStateSupported(entry.getValue())) {
                return storage.getLoggedInCount();
            }
            int entryValue = entry.getValue();
            Integer reportedAuthAppType = this.settingsStorage.getSsoAuthAppType();
            if (reportedAuthAppType != null && entryValue == reportedAuthAppType.intValue() && isActive(storage)) {
                return 1;
            }
        }
        return super.fetchState();
    }

    @Override
    public boolean isManagedLogoutSupported() {
        if (this.settingsStorage.hasNoSsoAuthAppType()) {
            for (AuthenticatorType entry : AuthenticatorType.getEntries()) {
                int entryValue = entry.getValue();
                Integer authAppTypeStored = this.settingsStorage.getSsoAuthAppType();
                if ((authAppTypeStored == null || entryValue != authAppTypeStored.intValue()) && getStorageFor(entry).isNotEmpty()) {
                    return true;
                }
            }
        }
        return super.isManagedLogoutSupported();
    }

    @Override
    public void restoreState() {
        // The superclass restores first, so refreshAuthAppType reads the restored login state.
        super.restoreState();
        refreshAuthAppType();
    }

    @Override
    public boolean isDeviceLocked() {
        return isAzureUser() && this.microsoftSsoStorage.isQrCodeEnabled();
    }

    @Override
    public boolean isLocalLoginRequired() {
        if (!this.settingsStorage.isReadyForLogin()) {
            for (AuthenticatorType entry : AuthenticatorType.getEntries()) {
                if (isStateSupported(entry.getValue())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isNativeUser() {
        if (!super.isNativeUser()) {
            for (AuthenticatorType entry : AuthenticatorType.getEntries()) {
                if (entry != AuthenticatorType.MICROSOFT_AUTHENTICATOR && isStateSupported(entry.getValue())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isAzureUser() {
        return super.isAzureUser() || isStateSupported(AuthenticatorType.MICROSOFT_AUTHENTICATOR.getValue());
    }

    /**
     * The numeric values are the auth app type codes stored in settings. Declaration order sets
     * provider precedence in every loop over the entries.
     */
    private enum AuthenticatorType {
        MICROSOFT_AUTHENTICATOR(1),
        ZENVOVO(2);

        /**
         * Built once from values(), so iteration follows declaration order: Microsoft, then
         * Zenvovo.
         */
        private static final EnumEntries<AuthenticatorType> $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final int value;

        public static EnumEntries<AuthenticatorType> getEntries() {
            return $ENTRIES;
        }

        AuthenticatorType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }
}
