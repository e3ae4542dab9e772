package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript location namespace: locations and geofences made by scripts (distance, inside and
 * outside, argument checks), and locate()'s checks, whose failure reaches the script's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ScriptResult run(String script) {
        return agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
    }

    private String js(String script) {
        ScriptResult result = run(script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    private static final String FENCE = "var l = mobicontrol.location;"
            + " var fence = l.createGeofence([l.createLocation(0, 0), l.createLocation(0, 1),"
            + " l.createLocation(1, 1), l.createLocation(1, 0)]);";

    @Test
    public void locationsAndGeofences() {
        assertEquals("111", js("var l = mobicontrol.location;"
                + " '' + Math.round(l.createLocation(0, 0).distanceTo(l.createLocation(0, 1)) / 1000)"));
        assertEquals("true false false true", js(FENCE + " var inside = l.createLocation(0.5, 0.5);"
                + " var far = l.createLocation(5, 5);"
                + " [inside.isInside(fence), inside.isOutside(fence), far.isInside(fence), far.isOutside(fence)].join(' ')"));
        assertEquals("0.5 0.5  null", js("var p = mobicontrol.location.createLocation(0.5, 0.5);"
                + " [p.latitude, p.longitude, p.altitude].join(' ') + (p.altitude === null ? ' null' : '')"));

        assertEquals("MobiControlError", js("try { mobicontrol.location.createLocation(91, 0) } catch (e) { e.name }"));
        assertEquals("MobiControlError", js("var l = mobicontrol.location;"
                + " try { l.createGeofence([l.createLocation(0, 0), l.createLocation(0, 1)]) } catch (e) { e.name }"));
        assertEquals("MobiControlError", js(FENCE + " try { l.createLocation(0.5, 0.5).isInside(fence, -1) } catch (e) { e.name }"));
    }

    @Test
    public void locateReportsWhyItCannotLocate() {
        String locate = "mobicontrol.location.locate(function (r) { throw 'status ' + r.error.statusCode; }, 5000)";
        ScriptResult unsupported = run(locate);
        assertTrue(unsupported.getDescription(), unsupported.getDescription().contains("status NOT_SUPPORTED"));

        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ScriptResult off = run(locate);
        assertTrue(off.getDescription(), off.getDescription().contains("status LOCATION_SERVICES_OFF"));

        // with everything in place, a request whose time budget leaves no wait gets no fix
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ScriptResult noFix = run(locate);
        assertTrue(noFix.getDescription(), noFix.getDescription().contains("status UNKNOWN"));
    }
}
