package app.shareddevice;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * shared_device_url: on a fully managed device the server's script keeps the list of web hosts
 * that the shared device's sign-in page may open; hosts are stored lowercased, a URL without a
 * scheme names no host, "remove" with no URL clears the list, and no argument fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SharedDeviceUrlTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theScriptKeepsTheSharedDevicesHostList() {
        ScriptService scripts = agent.get(ScriptService.class);
        SharedDeviceSettings settings = agent.get(SharedDeviceSettings.class);

        assertEquals(ScriptResult.OK, scripts.execute(
                "shared_device_url add \"https://Login.Example.com/a, https://idp.example.org, plain.example.net\""));
        assertEquals(new HashSet<>(Arrays.asList("login.example.com", "idp.example.org")),
                new HashSet<>(Arrays.asList(settings.getDomainWhitelist().split(","))));

        assertEquals(ScriptResult.OK, scripts.execute("shared_device_url remove https://idp.example.org"));
        assertEquals("login.example.com", settings.getDomainWhitelist());

        assertEquals(ScriptResult.OK, scripts.execute("shared_device_url remove"));
        assertEquals(ScriptResult.FAILED, scripts.execute("shared_device_url"));
    }
}
