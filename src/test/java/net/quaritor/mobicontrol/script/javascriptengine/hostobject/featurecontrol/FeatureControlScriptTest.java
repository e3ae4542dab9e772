package net.quaritor.mobicontrol.script.javascriptengine.hostobject.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scripts' feature control (mobicontrol.featureControl) on a fully managed device: the camera
 * disabled and allowed again through the feature control policy, which stores the DisableCamera
 * key and applies its step (the device owner's camera policy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class FeatureControlScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(ScriptService scripts, String script) {
        return scripts.execute("#!/usr/bin/env js\n" + script).getDescription();
    }

    @Test
    public void scriptsDisableAndAllowTheCamera() {
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class)
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        assertEquals("true,true,DISABLED", js(scripts, "var c = mobicontrol.featureControl.camera;"
                + "[c.disable(), c.isDisabled(), c.getSetting()].join(',')"));
        assertTrue(dpm.getCameraDisabled(null));

        assertEquals("true,true,ALLOWED", js(scripts, "var c = mobicontrol.featureControl.camera;"
                + "[c.allow(), c.isAllowed(), c.getSetting()].join(',')"));
        assertFalse(dpm.getCameraDisabled(null));
    }

    /**
     * In admin mode (the administrator at the device), a disable is stored and read back, but the
     * policy leaves the device as it is; an allow is applied at once.
     */
    @Test
    public void inAdminModeADisableIsStoredButNotApplied() {
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class)
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals("true", js(scripts, "mobicontrol.featureControl.camera.disable()"));
        assertTrue(dpm.getCameraDisabled(null));
        assertEquals(app.script.ScriptResult.OK, scripts.execute("_adminmode on"));
        assertEquals("true,ALLOWED", js(scripts, "var c = mobicontrol.featureControl.camera;"
                + "[c.allow(), c.getSetting()].join(',')"));
        assertFalse(dpm.getCameraDisabled(null));

        assertEquals("true,DISABLED", js(scripts, "var c = mobicontrol.featureControl.camera;"
                + "[c.disable(), c.getSetting()].join(',')"));
        assertFalse(dpm.getCameraDisabled(null));
    }
}
