package commands;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Ring device: while "ring_device PERCENT SECONDS" rings, a second ring_device fails (the first
 * keeps the volume it found), and the user turning the screen on (the screen-on message that
 * BroadcastService puts on the bus) ends the ringing at once: the ring volume is back long before
 * the ringing's time is over.
 */
@RunWith(RobolectricTestRunner.class)
public class RingDeviceScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void turningTheScreenOnEndsTheRinging() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Context context = agent.application();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);

        // Robolectric's media player plays only what it is told about: the device's ringtone, ten minutes long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        assertEquals(ScriptResult.OK, scripts.execute("ring_device 100 600"));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(ScriptResult.FAILED, scripts.execute("ring_device 25 600"));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_RING));

        // The user turns the screen on: the system's SCREEN_ON broadcast reaches the bus (BroadcastService).
        agent.get(MessageBus.class).sendMessage("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON");

        ServerCheckInTest.await(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == 1);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
