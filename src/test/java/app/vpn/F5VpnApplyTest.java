package app.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.f5.R;
import app.f5.aidl.MdmControlService;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * "apply vpn" with an F5 SSL profile (type "F") on a fully managed device: the profile goes to the F5 Access app's
 * MDM control service as an XML AddConfiguration command (name, server, the device id). An F5 app whose signing certificate is not the one the agent pins is not trusted: nothing is sent to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class F5VpnApplyTest {
    private static final String F5 = "com.f5.edge.client_ics";
    private static final String OK = "<mdm><response><arg name=\"code\">Successful</arg>"
            + "<arg name=\"errorMessage\">none</arg></response></mdm>";

    @Rule
    public final AgentStart agent = new AgentStart();

    private final List<String> queries = new CopyOnWriteArrayList<>();

    private void installF5(Signature signature) {
        PackageInfo f5 = new PackageInfo();
        f5.packageName = F5;
        f5.signatures = new Signature[] {signature};
        shadowOf(agent.application().getPackageManager()).installPackage(f5);
    }

    private List<String> added() {
        return queries.stream().filter(q -> q.contains("<command name=\"AddConfiguration\">")).collect(Collectors.toList());
    }

    @Test
    public void anF5ProfileGoesToTheTrustedF5App() throws Exception {
        shadowOf(agent.application()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.f5.edge.client.MDM_CONTROL").setPackage(F5),
                new ComponentName(F5, "MdmControlService"),
                new MdmControlService.Stub() {
                    @Override public String query(String query) {
                        queries.add(query);
                        return OK;
                    }
                });
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("VPN", "AccountCount"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("VPN", "Name0"), StorageValue.of("Office"));
        settings.setValue(SettingsKey.of("VPN", "ServerAddress0"), StorageValue.of("vpn.office.test"));
        settings.setValue(SettingsKey.of("VPN", "Type0"), StorageValue.of("F"));
        // RSA SecurID: the F5 app asks the user, no credential goes with the profile
        settings.setValue(SettingsKey.of("VPN", "AuthenticationMode0"), StorageValue.of("1"));
        ScriptService scripts = agent.get(ScriptService.class);

        // an F5 app signed with another certificate is not trusted
        installF5(new Signature(new byte[] {1, 2, 3}));
        scripts.execute("apply vpn");
        agent.awaitPipeline();
        assertTrue(queries.isEmpty());

        // the F5 app with the pinned certificate gets the profile
        installF5(new Signature(agent.application().getString(R.string.f5_signature)));
        scripts.execute("apply vpn");
        long deadline = System.currentTimeMillis() + 20_000;
        while (added().isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        agent.awaitPipeline();
        String command = added().get(0);
        assertTrue(command, command.contains("<arg name=\"name\">Office</arg><arg name=\"server\">vpn.office.test</arg>"));
        assertTrue(command, command.contains("<arg name=\"mdmAssignedId\">" + agent.get(app.agent2.PhoneIdentifiers.class).getDeviceId() + "</arg>"));
        assertTrue(command, !command.contains("password"));
    }
}
