package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript location namespace: locations and geofences made by scripts (distance, inside and
 * outside, argument checks), and locate(): its checks, whose failure reaches the script's callback,
 * and the device's fix, which reaches it as the result's location.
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

    /**
     * A script's location written as JSON and read back through mobicontrol.json.revive is a
     * location again, with its position and horizontal accuracy (the accuracy its geofence checks
     * take as their radius); a stored GPS fix comes back with each reading under its own name.
     */
    @Test
    public void aLocationReadBackFromItsJsonKeepsItsReadings() {
        assertEquals("0.5 0.9995 100 true false false", js(FENCE + " var p = l.createLocation(0.5, 0.9995).withHorizontalAccuracy(100);"
                + " var q = JSON.parse(JSON.stringify(p), mobicontrol.json.revive);"
                + " [q.latitude, q.longitude, q.horizontalAccuracy, q.hasGpsProvider === false, q.isInside(fence), q.isOutside(fence)].join(' ')"));

        assertEquals("true 43.65 -79.38 120 5 90 3 2026-12-18T12:00:00.000Z", js("var q = JSON.parse('{\"__jsClass\": \"mobicontrol.location.Location\","
                + " \"hasGpsProvider\": true, \"latitude\": 43.65, \"longitude\": -79.38, \"altitude\": 120, \"horizontalAccuracy\": 5,"
                + " \"bearing\": 90, \"speed\": 3, \"time\": \"2026-12-18T12:00:00.000Z\"}', mobicontrol.json.revive);"
                + " [q.hasGpsProvider, q.latitude, q.longitude, q.altitude, q.horizontalAccuracy, q.bearing, q.speed, q.time.toISOString()].join(' ')"));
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

    /**
     * A script locates the device: the platform's GPS fix reaches the script's callback as a
     * successful result whose location gives the fix's readings under their own names.
     */
    @Test
    public void locateHandsTheScriptTheDevicesFix() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The script runs until its callback has run, so it runs off the main thread, as server scripts do.
        ScriptService scripts = agent.get(ScriptService.class);
        ScriptResult[] result = new ScriptResult[1];
        Thread script = new Thread(() -> result[0] = scripts.execute("#!/usr/bin/env js\n"
                + "mobicontrol.location.locate(function (r) { var l = r.location; throw 'fix ' + [r.isSuccessful,"
                + " l.hasGpsProvider, l.latitude, l.longitude, l.altitude, l.horizontalAccuracy, l.bearing, l.speed].join(' '); }, 60000)"));
        script.start();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.65);
        fix.setLongitude(-79.38);
        fix.setAltitude(120);
        fix.setAccuracy(5);
        fix.setBearing(90);
        fix.setSpeed(3);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The locate's request registers the GPS listener; the device's fix then reaches it.
        ServerCheckInTest.await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(locationManager).simulateLocation(fix);
        ServerCheckInTest.await(() -> !script.isAlive());

        assertTrue(result[0].getDescription(), result[0].getDescription().contains("fix true true 43.65 -79.38 120 5 90 3"));
    }
}
