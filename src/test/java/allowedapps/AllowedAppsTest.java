package allowedapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.util.Collections;
import java.util.List;

import app.function.Predicate2;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The apps allowed to call the agent's APIs, as the server manages them with script commands: an
 * app is allowed for what its entry grants, by package and signing certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class AllowedAppsTest {
    private static final byte[] CERTIFICATE = {0x0a, 0x1b, 0x2c, 0x3d};
    private static final List<String> CALLER = Collections.singletonList("com.example.caller");

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void scriptsGrantAndWithdrawAnAppsAccessToTheApis() {
        ScriptService scripts = agent.get(ScriptService.class);
        AllowedAppsRepository repository = agent.get(AllowedAppsRepository.class);
        Predicate2<byte[]> scriptCallers = repository.createSignatureMatcher(CALLER, AppPermission.EXECUTE_SCRIPT);
        Predicate2<byte[]> dataClearers = repository.createSignatureMatcher(CALLER, AppPermission.CLEAR_DATA);
        assertFalse(scriptCallers.invoke(CERTIFICATE));

        // Permissions by number or by labels; the certificate in either case.
        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app com.example.caller 0a1b2c3d ExecuteScript,SendLogMessage"));
        assertTrue(scriptCallers.invoke(CERTIFICATE));
        assertFalse("a permission the entry does not grant", dataClearers.invoke(CERTIFICATE));
        assertFalse("another certificate", scriptCallers.invoke(new byte[] {0x0a, 0x1b}));
        assertEquals(1, repository.getAllowedApps().size());
        assertEquals(5L, repository.getAllowedApps().get(0).getPermissions());

        // Malformed entries are refused and change nothing.
        assertEquals(ScriptResult.FAILED, scripts.execute("add_allowed_app caller 0A1B2C3D 1"));
        assertEquals(ScriptResult.FAILED, scripts.execute("add_allowed_app com.example.caller 0A1B2 1"));
        assertEquals(ScriptResult.FAILED, scripts.execute("add_allowed_app com.example.caller 0A1B2C3D"));
        assertEquals(ScriptResult.OK, scripts.execute("read_allowed_app"));
        assertEquals(1, repository.getAllowedApps().size());

        // Adding the same app and certificate again replaces its permissions.
        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app com.example.caller 0A1B2C3D 8"));
        assertEquals(1, repository.getAllowedApps().size());
        assertTrue(dataClearers.invoke(CERTIFICATE));
        assertFalse(scriptCallers.invoke(CERTIFICATE));

        assertEquals(ScriptResult.OK, scripts.execute("del_allowed_app com.example.caller 0a1b2c3d"));
        assertFalse(dataClearers.invoke(CERTIFICATE));
        assertEquals(ScriptResult.FAILED, scripts.execute("del_allowed_app com.example.caller 0A1B2C3D"));

        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app * 0A1B2C3D ClearData"));
        assertTrue("an entry for every app", dataClearers.invoke(CERTIFICATE));
        assertEquals(ScriptResult.OK, scripts.execute("reset_allowed_app"));
        // The certificates of an installed package can be read to write such entries.
        String agentPackage = agent.application().getPackageName();
        shadowOf(agent.application().getPackageManager()).getInternalMutablePackageInfo(agentPackage).signatures =
                new Signature[] {new Signature(CERTIFICATE)};
        assertEquals(ScriptResult.OK, scripts.execute("identify_package_certificate " + agentPackage));
        assertEquals(ScriptResult.FAILED, scripts.execute("identify_package_certificate com.example.missing"));
        assertTrue(repository.getAllowedApps().isEmpty());
        assertFalse(dataClearers.invoke(CERTIFICATE));
    }
}
