package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.keystore.CredentialStorage;
import app.messagebus.MessageBus;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;
import remote.VpnServiceInterface;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * "apply vpn" with a Pulse Secure profile (type "J") on a fully managed device: the Pulse Secure app (signed with the
 * certificate the agent pins) gets the profile as JSON (name, server, the domain's user, realm and role). A connection
 * of that name that the app holds and that is connected is stopped and removed before it is created again; a
 * connection the profiles no longer name is removed. A profile applied while the key store can't be used waits, and goes
 * to the app when the user unlocks the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PulseSecureVpnApplyTest {
    private static final String PULSE = "net.pulsesecure.pulsesecure";

    @Rule
    public final AgentStart agent = new AgentStart();

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> connections = new ConcurrentHashMap<>();
    private volatile String created;

    private void await(String call) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!calls.contains(call) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The Pulse Secure app, signed with the certificate the agent pins, and its VPN profile service. */
    private void installPulse() throws Exception {
        Field pinned = PulseSecureConnectionManager.class.getDeclaredField("EXPECTED_SIGNATURE");
        pinned.setAccessible(true);
        PackageInfo pulse = new PackageInfo();
        pulse.packageName = PULSE;
        pulse.signatures = new Signature[] {new Signature((String) pinned.get(null))};
        pulse.applicationInfo = new ApplicationInfo();
        pulse.applicationInfo.packageName = PULSE;
        pulse.applicationInfo.sourceDir = "/data/app/" + PULSE + "/base.apk";
        shadowOf(agent.application().getPackageManager()).installPackage(pulse);
        shadowOf(agent.application()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("net.pulsesecure.pulsesecure.vpnprofile.IVpnProfile").setPackage(PULSE),
                new ComponentName(PULSE, "VpnProfileService"),
                new VpnServiceInterface.Stub() {
                    @Override public int createConnection(String configuration) {
                        created = configuration;
                        calls.add("create");
                        return 0;
                    }
                    @Override public int removeConnection(String name) {
                        calls.add("remove " + name);
                        return connections.remove(name) == null ? 1 : 0;
                    }
                    @Override public int startConnection(String name) {
                        calls.add("start " + name);
                        return 0;
                    }
                    @Override public int stopConnection(String name) {
                        calls.add("stop " + name);
                        return 0;
                    }
                    @Override public int getState(String name) {
                        return connections.getOrDefault(name, ManagedProfileState.STATE_DELETED.getId());
                    }
                    @Override public List<String> getAllConnections() {
                        return new ArrayList<>(connections.keySet());
                    }
                    @Override public String getErrorString(String name) {
                        return "error";
                    }
                });
    }

    /** The server's VPN section: one Pulse Secure profile "Office", password authentication. */
    private void storeProfile() {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("VPN", "AccountCount"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("VPN", "Name0"), StorageValue.of("Office"));
        settings.setValue(SettingsKey.of("VPN", "ServerAddress0"), StorageValue.of("vpn.office.test"));
        settings.setValue(SettingsKey.of("VPN", "Type0"), StorageValue.of("J"));
        settings.setValue(SettingsKey.of("VPN", "Domain0"), StorageValue.of("CORP"));
        settings.setValue(SettingsKey.of("VPN", "Account0"), StorageValue.of("alice"));
        settings.setValue(SettingsKey.of("VPN", "AuthenticationMode0"), StorageValue.of("0"));
        settings.setValue(SettingsKey.of("VPN", "Realm0"), StorageValue.of("Staff"));
        settings.setValue(SettingsKey.of("VPN", "Role0"), StorageValue.of("Users"));
    }

    @Test
    public void aPulseProfileReplacesTheAppsConnection() throws Exception {
        installPulse();
        connections.put("Office", ManagedProfileState.STATE_CONNECTED.getId());
        connections.put("Old", ManagedProfileState.STATE_IDLE.getId());
        storeProfile();

        agent.get(ScriptService.class).execute("apply vpn");
        await("create");
        await("remove Old");
        agent.awaitPipeline();

        assertTrue(calls.toString(), calls.indexOf("stop Office") >= 0
                && calls.indexOf("stop Office") < calls.indexOf("remove Office")
                && calls.indexOf("remove Office") < calls.indexOf("create"));
        assertTrue(calls.toString(), calls.contains("remove Old"));
        assertFalse(calls.toString(), calls.contains("stop Old"));
        JSONObject profile = new JSONObject(created).getJSONObject("mdmVpnParameters");
        assertEquals("Office", profile.getJSONObject("profileAttribute").getString("profileName"));
        assertEquals("vpn.office.test", profile.getJSONObject("profileAttribute").getString("host"));
        assertEquals("CORP\\alice", profile.getJSONObject("ssl").getJSONObject("basic").getString("username"));
        assertEquals("Staff", profile.getJSONObject("vendor").getString("realm"));
        assertEquals("Users", profile.getJSONObject("vendor").getString("role"));
    }

    @Test
    public void aProfileThatWaitedForTheKeyStoreGoesToTheAppWhenTheUserUnlocks() throws Exception {
        installPulse();
        storeProfile();
        Provider androidKeyStore = Security.getProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStore");
        try {
            // the key store can't be used: the profile waits
            assertFalse(agent.get(CredentialStorage.class).isUsable());
            agent.get(ScriptService.class).execute("apply vpn");
            agent.awaitPipeline();
            assertTrue(calls.toString(), calls.isEmpty());
        } finally {
            Security.addProvider(androidKeyStore);
        }

        // the user unlocks the device: the system's USER_PRESENT broadcast reaches the bus (BroadcastService), and the
        // waiting profile is applied
        agent.get(MessageBus.class).sendMessage("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT");
        await("create");
        agent.awaitPipeline();
        assertEquals("Office", new JSONObject(created).getJSONObject("mdmVpnParameters")
                .getJSONObject("profileAttribute").getString("profileName"));
    }
}
