package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A script's location given a horizontal accuracy (withHorizontalAccuracy) is tested against a
 * geofence with that accuracy as its radius: 55 m inside the fence's edge it is inside with no
 * accuracy, and neither inside nor outside with 100 m.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptLocationAccuracyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theHorizontalAccuracyWidensTheFencesEdge() {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n"
                + "var l = mobicontrol.location;"
                + " var fence = l.createGeofence([l.createLocation(0, 0), l.createLocation(0, 1),"
                + " l.createLocation(1, 1), l.createLocation(1, 0)]);"
                + " var p = l.createLocation(0.5, 0.9995);"
                + " var before = [p.isInside(fence), p.isOutside(fence)].join(' ');"
                + " p.withHorizontalAccuracy(100);"
                + " [before, p.horizontalAccuracy, p.isInside(fence), p.isOutside(fence)].join(' ')");
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        assertEquals("true false 100 false false", result.getDescription());
    }
}
