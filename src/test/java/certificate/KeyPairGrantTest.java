package certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * grantkeypairtoapp / revokekeypairfromapp: on a device owner the server lets an app use a key
 * pair that the agent installed, named by its certificate's serial number and issuer, and takes
 * that use back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = KeyPairGrantsShadow.class)
public class KeyPairGrantTest {
    private static final String APP = "com.example.vpn";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerGrantsAndRevokesAnAppsUseOfAKeyPair() {
        ScriptService scripts = agent.get(ScriptService.class);
        agent.get(CertificateDataSource.class).update(new CertificateMetadata("vpn-user-key", "0a1b2c",
                "CN=device-42", "CN=IssuingCA", new Date(0), new Date(4_000_000_000_000L), CertificateOrigin.MANAGED));
        KeyPairGrantsShadow keyChain = Shadow.extract(agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE));

        assertEquals(ScriptResult.OK, scripts.execute("grantkeypairtoapp " + APP + " -sn 0a1b2c -issuer CN=IssuingCA"));
        assertTrue(keyChain.isGranted("vpn-user-key", APP));

        // The flags may come in either order; an unknown certificate or a missing flag grants nothing.
        assertEquals(ScriptResult.OK, scripts.execute("revokekeypairfromapp " + APP + " -issuer CN=IssuingCA -sn 0a1b2c"));
        assertFalse(keyChain.isGranted("vpn-user-key", APP));
        assertEquals(ScriptResult.FAILED, scripts.execute("grantkeypairtoapp " + APP + " -sn ffff -issuer CN=IssuingCA"));
        assertEquals(ScriptResult.FAILED, scripts.execute("grantkeypairtoapp " + APP + " -sn 0a1b2c"));
        assertEquals(ScriptResult.FAILED, scripts.execute("grantkeypairtoapp " + APP + " -sn 0a1b2c -issuer"));
        assertFalse(keyChain.isGranted("vpn-user-key", APP));
    }
}
