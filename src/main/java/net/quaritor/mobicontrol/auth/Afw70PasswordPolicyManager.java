/*
 * Serves two DevicePolicyManager views of one injected instance. Profile operations use the
 * instance as injected. The overridden getDevicePolicyManager, which inherited base-policy code
 * calls, returns the parent-profile instance unless this app is device owner. Applying a profile
 * policy also posts a bus message saying whether the policy was cleared or applied.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

public class Afw70PasswordPolicyManager extends AfwCertifiedPasswordPolicyManager implements ProfilePasswordPolicyManager {
    private final Context context;

    @Inject
    /* package */ Afw70PasswordPolicyManager(final Context context,
			final DevicePolicyManager devicePolicyManager,
    										  @Admin final ComponentName admin,
										      final PasswordQualityManager passwordQualityManager,
										      final MessageBus messageBus) {
        super(devicePolicyManager, admin, passwordQualityManager, messageBus);
        this.context = context;
    }

    @Override
    public void applyProfilePolicy(final PasswordPolicy passwordPolicy) throws PasswordPolicyException {
        // The inherited apply logic is pointed at the profile instance, bypassing the
        // parent-profile override below.
        doApplyPolicy(getProfileDevicePolicyManager(), passwordPolicy);

		// UNSPECIFIED or COMPLEXITY_NONE counts as clearing the policy. Any other quality is
		// reported as applied.
		String message = (passwordPolicy.getPasswordQuality().equals(DefaultPasswordQuality.UNSPECIFIED)
                || passwordPolicy.getPasswordQuality().equals(DefaultPasswordQuality.COMPLEXITY_NONE))
                ? "net.quaritor.mobicontrol.profile.password-policy-cleared"
                : "net.quaritor.mobicontrol.profile.password-policy-applied";

        getMessageBus().sendMessage(Message2.create(message));
    }

    @Override
    public int getActiveProfilePasswordQuality() {
        return getActivePasswordQuality(getProfileDevicePolicyManager());
    }

    @Override
    public PasswordPolicy getActiveProfilePolicy() throws PasswordPolicyException {
        // The cast expects the inherited getActivePolicy to return an MdmPasswordPolicy.
        // Enterprise settings from the profile are then read into that same object before it is
        // returned.
        final MdmPasswordPolicy activePasswordPolicy = (MdmPasswordPolicy) getActivePolicy(getProfileDevicePolicyManager());
        readEnterprisePolicy(getProfileDevicePolicyManager(), activePasswordPolicy);
        return activePasswordPolicy;
    }

    @Override
    protected DevicePolicyManager getDevicePolicyManager() {
        final DevicePolicyManager devicePolicyManager = super.getDevicePolicyManager();
        // A device owner has no parent profile to address, so it keeps the plain instance.
        // Otherwise getParentProfileInstance targets the parent user for this admin.
        final boolean isDeviceOwner = devicePolicyManager.isDeviceOwnerApp(context.getPackageName());
        return isDeviceOwner ? devicePolicyManager : super.getDevicePolicyManager().getParentProfileInstance(getAdmin());
    }

    @Override
    public long getParentPasswordUpdatedTime() {
        final ComponentName admin = getAdmin();
        final DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
        // Expiration time minus expiration timeout gives the time the parent password was last
        // set. For example, an expiration of 900000 with a timeout of 300000 gives 600000.
        return devicePolicyManager.getPasswordExpiration(admin) - devicePolicyManager.getPasswordExpirationTimeout(admin);
    }

    /* package */ DevicePolicyManager getProfileDevicePolicyManager() {
		// Calls the superclass method directly so that the parent-profile override is skipped and
		// the injected profile instance is returned.
		return super.getDevicePolicyManager();
	}

    @Override
    public long getProfilePasswordUpdatedTime() {
        // Same calculation as the parent version, but on the profile instance.
        return getProfileDevicePolicyManager().getPasswordExpiration(getAdmin()) -
                getProfileDevicePolicyManager().getPasswordExpirationTimeout(getAdmin());
    }
}
