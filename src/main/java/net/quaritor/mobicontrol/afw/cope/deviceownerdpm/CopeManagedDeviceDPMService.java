package net.quaritor.mobicontrol.afw.cope.deviceownerdpm;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;

import com.google.inject.Inject;
import com.google.inject.Injector;

import account.AccountRestrictionController;
import app.callback.CopeCallback;
import app.prefs.DevicePolicyService;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The device owner's policy service for the agent in the work profile of a company-owned device
 * (bound through DevicePolicyManager.bindDeviceAdminServiceAsUser by the profile's
 * agent.messaging.DeviceOwnerDpmBinder): each call is made by the device owner's admin.
 */
public class CopeManagedDeviceDPMService extends Service {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceDPMService.class);

    private IBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DevicePolicyServiceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static class DevicePolicyServiceBinder extends DevicePolicyService.Stub {

        @Inject
        @Admin
        private ComponentName admin;

        @Inject
        private DevicePolicyManager devicePolicyManager;

        @Inject
        private UserManager userManager;

        @Inject
        private AccountRestrictionController accountRestrictions;

        /**
         * The members are injected once the injector is built; the callback tells the profile that
         * the calls can be made.
         */
        @Override
        public void registerCallback(final CopeCallback callback) {
            InjectorAccess.getInjectorAsync(injector -> runWithInjector(callback, injector));
        }

        private void runWithInjector(final CopeCallback callback, final Injector injector) {
            try {
                if (devicePolicyManager == null) {
                    injector.injectMembers(this);
                }
                callback.call();
            } catch (RemoteException e) {
                Preconditions.fail(e);
            }
        }

        @Override
        public void addUserRestriction(final String restriction) {
            LOGGER.debug("add user restriction {}", restriction);
            devicePolicyManager.addUserRestriction(admin, restriction);
        }

        @Override
        public void clearUserRestriction(final String restriction) {
            LOGGER.debug("clear user restriction {}", restriction);
            devicePolicyManager.clearUserRestriction(admin, restriction);
        }

        /**
         * The restriction in force for the device owner's user, whoever set it.
         */
        @Override
        public boolean hasUserRestriction(final String restriction) {
            return userManager.hasUserRestriction(restriction);
        }

        @Override
        public int getKeyguardDisabledFeatures() {
            return devicePolicyManager.getKeyguardDisabledFeatures(admin);
        }

        @Override
        public void setKeyguardDisabledFeatures(final int which) {
            devicePolicyManager.setKeyguardDisabledFeatures(admin, which);
        }

        @Override
        public SystemUpdatePolicy getSystemUpdatePolicy() {
            return devicePolicyManager.getSystemUpdatePolicy();
        }

        @Override
        public void setSystemUpdatePolicy(final SystemUpdatePolicy policy) {
            devicePolicyManager.setSystemUpdatePolicy(admin, policy);
        }

        @Override
        public void setApplicationRestrictions(final String packageName, final Bundle settings) {
            devicePolicyManager.setApplicationRestrictions(admin, packageName, settings);
        }

        @Override
        public void setGlobalSetting(final String name, final String value) {
            devicePolicyManager.setGlobalSetting(admin, name, value);
        }

        @Override
        public void setSecureSetting(final String name, final String value) {
            devicePolicyManager.setSecureSetting(admin, name, value);
        }

        @Override
        public void setLongSupportMessage(final String message) {
            devicePolicyManager.setLongSupportMessage(admin, message);
        }

        @Override
        public void setShortSupportMessage(final String message) {
            devicePolicyManager.setShortSupportMessage(admin, message);
        }

        /**
         * The profile's "DisablePersonalAccountCreation" level for the device owner's user, as the
         * account restriction controller takes it: 0 releases, 1 disables the Google account types,
         * 255 adds "no_modify_accounts".
         */
        @Override
        public void setModifyAccountsDisabled(final int isDisabled) {
            if (isDisabled == 0) {
                accountRestrictions.releaseRestrictions();
            } else {
                accountRestrictions.onAccountTypeChanged(isDisabled);
            }
        }
    }
}
