package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;
import com.samsung.android.knox.net.apn.ApnSettings;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The JavaScript apn namespace on the plain device, whose APNs the agent can't manage: a script
 * builds an APN configuration (its operator codes checked), finds no APNs and no preferred one, and
 * an install is the apn error that the device does not support APNs (NOT_SUPPORTED). On a Samsung device owner (the Knox APN policy) an APN picked from the
 * listed ones is made the preferred APN.
 */
@RunWith(RobolectricTestRunner.class)
public class ApnNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void apnNamespace() {
        assertEquals("internet 310 011", js("var c = mobicontrol.apn.createApnConfiguration('internet', '310', '011');"
                + " [c.apn, c.mcc, c.mnc].join(' ')"));
        assertEquals("MobiControlError", js("try { mobicontrol.apn.createApnConfiguration('internet', '31', '011') }"
                + " catch (e) { e.name }"));
        assertEquals("0 null", js("mobicontrol.apn.listApns().length + ' ' + mobicontrol.apn.getPreferred()"));
        assertEquals("NOT_SUPPORTED true", js("var a = mobicontrol.apn;"
                + " try { a.install(a.createApnConfiguration('internet', '310', '011')); 'installed' }"
                + " catch (e) { e.statusCode + ' ' + (e instanceof a.ApnError) }"));
    }

    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void aListedApnIsMadePreferredOnASamsungDeviceOwner() {
        ShadowBuild.setManufacturer("samsung");
        ApnSettingsPolicy policy = agent.get(ApnSettingsPolicy.class);
        try {
            assertEquals("mms.example", js("var a = mobicontrol.apn;"
                    + " a.install(a.createApnConfiguration('internet.example', '310', '260'));"
                    + " a.install(a.createApnConfiguration('mms.example', '310', '260'));"
                    + " var listed = a.listApns(); var mms = null;"
                    + " for (var i = 0; i < listed.length; i++) { if (listed[i].apn == 'mms.example') { mms = listed[i]; } }"
                    + " a.setPreferred(mms); a.getPreferred().apn"));
            assertEquals("mms.example", policy.getPreferredApnSettings().getApn());
        } finally {
            // the device's APN list outlives the program: the next test starts without these
            for (ApnSettings apn : policy.getApnList()) {
                policy.deleteApn(apn.getId());
            }
        }
    }
}
