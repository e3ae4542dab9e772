package volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.TimeZone;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobiscan.provisioning.RawProvisioningTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import wifi.toggle.ToggleManager;

/**
 * The JavaScript API's audio, intl and time namespaces from a server script: volumes are
 * fractions of the stream's steps, out-of-range values are refused; the device's locale is read and scripts build locales,
 * but a device without a locale API refuses to change it; the device's time zone is read, and
 * setting it on a device without a time API is not supported. On a device owner a script's date becomes the device's
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScriptApiTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static final String JS = "#!/usr/bin/env js\n";

    @Test
    public void volumesAndTimeFromScripts() {
        ScriptService scripts = agent.get(ScriptService.class);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

        assertEquals("1", scripts.execute(JS + "'' + mobicontrol.audio.musicVolume").getDescription());
        assertEquals(ScriptResult.OK, scripts.execute(JS + "mobicontrol.audio.setMusicVolume(0.5)"));
        assertEquals(Math.round(0.5 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ScriptResult outOfRange = scripts.execute(JS + "mobicontrol.audio.setAlarmVolume(1.5)");
        assertEquals(ScriptResult.FAILED, outOfRange);
        assertTrue(outOfRange.getDescription(), outOfRange.getDescription().contains("between 0 and 1"));


        assertEquals(java.util.Locale.getDefault().toString(), scripts.execute(JS + "'' + mobicontrol.intl.locale").getDescription());
        assertEquals("fr_CA", scripts.execute(JS + "'' + new mobicontrol.intl.Locale('fr', 'CA')").getDescription());
        assertEquals("true", scripts.execute(JS + "try { mobicontrol.intl.setLocale(new mobicontrol.intl.Locale('fr_CA')); 'set' } "
                + "catch (e) { '' + (e.statusCode == mobicontrol.intl.SetLocaleStatusCode.NOT_SUPPORTED) }").getDescription());

        agent.get(ToggleManager.class).enableToggles("upcomingJsApiVersion");
        assertEquals(TimeZone.getDefault().getID(), scripts.execute(JS + "mobicontrol.time.getTimeZone()").getDescription());
        ScriptResult setZone = scripts.execute(JS
                + "try { mobicontrol.time.setTimeZone('Europe/Paris'); 'set' } catch (e) { e.message }");
        assertEquals("Setting device time zone is not supported.", setZone.getDescription());
    }

    @Test
    @Config(application = AfwDeviceOwnerApplication.class, shadows = RawProvisioningTest.DeviceTimeShadow.class)
    public void aDeviceOwnerSetsTheScriptsDate() {
        RawProvisioningTest.DeviceTimeShadow.time = -1;
        agent.get(ToggleManager.class).enableToggles("upcomingJsApiVersion");
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(JS
                + "mobicontrol.time.setTime(new Date(Date.UTC(2030, 4, 17, 8, 30)))"));
        assertEquals(java.time.Instant.parse("2030-05-17T08:30:00Z").toEpochMilli(), RawProvisioningTest.DeviceTimeShadow.time);
    }
}
