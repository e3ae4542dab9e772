/*
 * Extends the support-message policy so each message is also written through DeviceDpmWrapper.
 * setValue sets the long support message and setName the short one. In both cases the superclass
 * handles the message first, so an exception from super skips the wrapper call.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import device.policy.DeviceDpmWrapper;

import net.quaritor.mobicontrol.admin.Admin;

public class DevicePolicyStringFeature extends SupportMessagePolicy {

    private final DeviceDpmWrapper deviceDpm;

    @Inject
    public DevicePolicyStringFeature(@Admin ComponentName admin, DevicePolicyManager dpm, DeviceDpmWrapper deviceDpm) {
        super(admin, dpm);
        this.deviceDpm = deviceDpm;
    }


    @Override
    public void setValue(String message) {
        super.setValue(message);
        deviceDpm.setLongSupportMessage(message);
    }

    @Override
    public void setName(String message) {
        super.setName(message);
        deviceDpm.setShortSupportMessage(message);
    }
}
