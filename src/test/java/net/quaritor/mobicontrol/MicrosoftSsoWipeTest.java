package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.shareddevice.MicrosoftSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceConstants;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * "apply SSO_MICROSOFT wipe" on a fully managed device (MicrosoftSso): while a shared user is signed in
 * through Microsoft's SSO, the payload's removal first asks for the user's Azure sign-out, then clears the
 * payload and wipes the shared device's sign-in; with nobody signed in it only clears and wipes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class MicrosoftSsoWipeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void removingThePayloadSignsTheAzureUserOut() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe("net.quaritor.mobicontrol.multiuser.azure_logout", message -> messages.add("azure_logout"));
        bus.subscribe("net.quaritor.mobicontrol.multiuser.configuration_changed", message -> messages.add("changed"));
        bus.subscribe("net.quaritor.mobicontrol.multiuser.shared_device_wipe", message -> messages.add("wipe"));
        SettingsStorage settings = agent.get(SettingsStorage.class);
        ScriptService scripts = agent.get(ScriptService.class);

        // the payload, nobody signed in
        writePayload(settings, 0);
        assertEquals(ScriptResult.OK, scripts.execute("apply SSO_MICROSOFT wipe"));
        await(messages, List.of("changed", "wipe"));
        assertFalse(agent.get(MicrosoftSettings.class).isNotEmpty());

        // the payload, and the server signs a shared user in through it
        messages.clear();
        writePayload(settings, 1);
        bus.sendMessage(Message2.create(SharedDeviceConstants.MessageNames.CONFIGURATION_WRITTEN));
        ShadowLooper.idleMainLooper();
        assertTrue(agent.get(SharedDeviceManager.class).isLoggedInAsSharedUser());
        assertEquals(ScriptResult.OK, scripts.execute("apply SSO_MICROSOFT wipe"));
        await(messages, List.of("azure_logout", "changed", "wipe"));
        assertFalse(agent.get(MicrosoftSettings.class).isNotEmpty());
    }

    /** The SSO_MICROSOFT section as the server writes it, with its signed-in count. */
    private static void writePayload(SettingsStorage settings, int loggedIn) {
        settings.setValue(SettingsKey.of("SSO_MICROSOFT", "PayloadTypeId"), StorageValue.of("SSO_MICROSOFT"));
        settings.setValue(SettingsKey.of("SSO_MICROSOFT", "UserLoggedIn"), StorageValue.of(loggedIn));
    }

    /** Waits (up to 20 s) until the messages are exactly the expected ones. */
    private static void await(List<String> messages, List<String> expected) throws InterruptedException {
        for (int i = 0; i < 1000 && !expected.equals(messages); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(expected, messages);
    }
}
