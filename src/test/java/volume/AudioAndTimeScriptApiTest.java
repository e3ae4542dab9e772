package volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.TimeZone;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wifi.toggle.ToggleManager;

/**
 * The JavaScript API's audio and time namespaces from a server script: volumes are fractions of
 * the stream's steps, out-of-range values are refused, a change that would toggle Do Not Disturb
 * fails with its status code; the device's time zone is read, and setting the clock on a device
 * without a time API is not supported.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAndTimeScriptApiTest {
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

        // Android refuses a ring volume change that would turn Do Not Disturb on
        shadowOf(audio).setIsStreamMute(AudioManager.STREAM_RING, false);
        ScriptResult dnd = scripts.execute(JS
                + "try { mobicontrol.audio.setRingVolume(0); 'set' } catch (e) { '' + (e.statusCode == mobicontrol.audio.SetVolumeStatusCode.DO_NOT_DISTURB_MODE) }");
        assertEquals(ScriptResult.OK, dnd);

        agent.get(ToggleManager.class).enableToggles("upcomingJsApiVersion");
        assertEquals(TimeZone.getDefault().getID(), scripts.execute(JS + "mobicontrol.time.getTimeZone()").getDescription());
        ScriptResult setZone = scripts.execute(JS
                + "try { mobicontrol.time.setTimeZone('Europe/Paris'); 'set' } catch (e) { e.message }");
        assertEquals("Setting device time zone is not supported.", setZone.getDescription());
    }
}
