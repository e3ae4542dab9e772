/*
 * Stores the admin's support messages through DevicePolicyManager as a StringPreferenceStore. The
 * value pair maps to the long support message and the name pair maps to the short one, both for
 * the injected admin component. The getters never return null: a missing message reads as an empty
 * string.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

public class SupportMessagePolicy implements StringPreferenceStore {

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public SupportMessagePolicy(final @Admin ComponentName adminComponent, final DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void setValue(String str) {
        devicePolicyManager.setLongSupportMessage(adminComponent, str);
    }

    @Override
    public String getValue() {
        final CharSequence message = devicePolicyManager.getLongSupportMessage(adminComponent);

        // The platform returns null when no message is set. That becomes an empty string here, and
        // any other CharSequence is flattened to a String.
        return message == null ? "" : message.toString();
    }

    @Override
    public void setName(String name) {
        // Passing null clears the short message, after which getName returns an empty string.
        devicePolicyManager.setShortSupportMessage(adminComponent, name);
    }

    @Override
    public String getName() {
        final CharSequence message = devicePolicyManager.getShortSupportMessage(adminComponent);

        return message == null ? "" : message.toString();
    }
}
