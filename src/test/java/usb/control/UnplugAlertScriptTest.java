package usb.control;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * __usbunplugalert applies the server's unplug alert policy: once it is on, unplugging the device
 * sounds the alarm at full volume; rollback silences it and puts the volume back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnplugAlertScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAlertSoundsWhenTheDeviceIsUnplugged() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        AudioManager audio = (AudioManager) agent.application().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        // without a policy nothing listens
        assertEquals(ScriptResult.OK, scripts.execute("__usbunplugalert"));
        unplug();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(UnplugAlertStorage.ALERT_ON_KEY, StorageValue.of(true));
        settings.setValue(UnplugAlertStorage.ALERT_FILE_PATH_KEY, StorageValue.of("/sdcard/alert.mp3"));
        assertEquals(ScriptResult.OK, scripts.execute("__usbunplugalert"));
        unplug();
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        assertEquals(ScriptResult.OK, scripts.execute("__usbunplugalert rollback"));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // an action it does not know fails the command
        assertEquals(ScriptResult.FAILED, scripts.execute("__usbunplugalert later"));
    }

    /**
     * Unplugged, the device sends both the charger's and the USB port's broadcast (the agent registers for both,
     * SystemEventBroadcastListener), so the alert hears two unplugs; plugged back in, the alarm stops and its volume
     * is the user's again, not the full volume the first unplug set.
     */
    @Test
    public void pluggedBackInTheAlarmVolumeIsTheUsersAgain() {
        AudioManager audio = (AudioManager) agent.application().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(UnplugAlertStorage.ALERT_ON_KEY, StorageValue.of(true));
        settings.setValue(UnplugAlertStorage.ALERT_FILE_PATH_KEY, StorageValue.of("/sdcard/alert.mp3"));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__usbunplugalert"));

        broadcast("net.quaritor.mobicontrol.CHARGER_UNPLUGGED", new Intent(Intent.ACTION_POWER_DISCONNECTED));
        broadcast("net.quaritor.mobicontrol.USB_UNPLUGGED",
                new Intent(UsbFunctionNames.ACTION_USB_STATE).putExtra(UsbFunctionNames.CONNECTED, false));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        broadcast("net.quaritor.mobicontrol.CHARGER_UNPLUGGED", new Intent(Intent.ACTION_POWER_CONNECTED));
        broadcast("net.quaritor.mobicontrol.USB_UNPLUGGED",
                new Intent(UsbFunctionNames.ACTION_USB_STATE).putExtra(UsbFunctionNames.CONNECTED, true));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    /**
     * The server unenrols the agent ("__agentwipe"): the agent's wipe ("agentWipe") silences the sounding alarm, puts
     * the volume back and forgets the policy, so a later unplug sounds nothing.
     */
    @Test
    public void anUnenrolledAgentStopsTheAlarmAndForgetsThePolicy() throws Exception {
        AudioManager audio = (AudioManager) agent.application().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(UnplugAlertStorage.ALERT_ON_KEY, StorageValue.of(true));
        settings.setValue(UnplugAlertStorage.ALERT_FILE_PATH_KEY, StorageValue.of("/sdcard/alert.mp3"));
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("__usbunplugalert"));
        unplug();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);
        ServerCheckInTest.await(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 2
                && !agent.get(UnplugAlertStorage.class).loadPolicy().isActive());
        service.destroy();

        unplug();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    /** A broadcast as the agent's broadcast work (BroadcastService) puts it on the bus under its destination. */
    private void broadcast(String destination, Intent intent) {
        MessageBundle extras = new MessageBundle();
        extras.put(BroadcastService.DATA_INTENT, intent);
        agent.get(MessageBus.class).sendMessage(new Message2(destination, "", extras));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The charger is pulled: the agent's broadcast work (BroadcastService, SystemBroadcastTest)
     * puts the platform's broadcast on the bus under its destination.
     */
    private void unplug() {
        broadcast("net.quaritor.mobicontrol.CHARGER_UNPLUGGED", new Intent(Intent.ACTION_POWER_DISCONNECTED));
    }
}
