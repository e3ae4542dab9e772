package net.quaritor.mobicontrol.script.javascriptengine.hostobject.battery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A server JavaScript reads the device's battery through mobicontrol.battery. */
@RunWith(RobolectricTestRunner.class)
public class BatteryScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aScriptReadsTheBatteryTheDeviceReports() {
        ScriptService scripts = agent.get(ScriptService.class);
        agent.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 85).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        ShadowLooper.idleMainLooper();

        ScriptResult read = scripts.execute("#!/usr/bin/env js\nvar b = mobicontrol.battery;"
                + " [b.level, b.temperature, b.voltage, b.isCharging].join(',')");
        assertEquals(read.getDescription(), ScriptResult.OK, read);
        assertEquals("0.85,31.5,4.2,true", read.getDescription());
    }
}
