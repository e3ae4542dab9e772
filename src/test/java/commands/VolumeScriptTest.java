package commands;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;


import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The volume script commands: "set_stream_volume STREAM [LEVEL]" sets a stream's level (a stream
 * alone only reads it; no number fails); "ring_device PERCENT SECONDS" rings at that share of the
 * ring stream's maximum and puts the ring volume back when the time is over; a percentage under 25
 * fails.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void volumeCommands() {
        ScriptService scripts = agent.get(ScriptService.class);
        AudioManager audio = (AudioManager) agent.application().getSystemService(Context.AUDIO_SERVICE);

        assertEquals(ScriptResult.OK, scripts.execute("set_stream_volume " + AudioManager.STREAM_MUSIC + " 4"));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ScriptResult.OK, scripts.execute("set_stream_volume " + AudioManager.STREAM_MUSIC));
        assertEquals(ScriptResult.FAILED, scripts.execute("set_stream_volume music 4"));

        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        assertEquals(ScriptResult.FAILED, scripts.execute("ring_device 10 1"));
        assertEquals(ScriptResult.OK, scripts.execute("ring_device 100 2"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
