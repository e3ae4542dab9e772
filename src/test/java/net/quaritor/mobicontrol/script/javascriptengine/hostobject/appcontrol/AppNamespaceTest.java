package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The JavaScript app namespace: an installed app by its package name, and the error for one that
 * is not installed; an app started by its package (its launcher activity) or by one of its activities,
 * the installed apps and the activities in the foreground; and the plain device's refusals: no admin
 * deactivated and no cache cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void installedApps() {
        String own = agent.application().getPackageName();
        assertEquals(own + " true", js("var a = mobicontrol.app.getInstalledApp('" + own + "');"
                + " a.packageName + ' ' + (a instanceof mobicontrol.app.App)"));
        assertEquals("NOT_INSTALLED", js("try { mobicontrol.app.getInstalledApp('com.example.none') }"
                + " catch (e) { '' + e.statusCode }"));
    }

    @Test
    public void appsStartedListedAndRefused() {
        Application app = agent.application();
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        PackageInfo notes = new PackageInfo();
        notes.packageName = main.getPackageName();
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = main.getPackageName();
        notes.applicationInfo.sourceDir = "/data/app/com.example.notes/base.apk";
        shadowOf(app.getPackageManager()).installPackage(notes);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own screens
        }

        assertEquals("true", js("'' + mobicontrol.app.start('com.example.notes')"));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("true", js("'' + mobicontrol.app.start('com.example.notes', '.Settings')"));
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Settings"),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("false", js("'' + mobicontrol.app.start('com.example.none')"));

        assertEquals("com.example.notes," + app.getPackageName(),
                js("mobicontrol.app.installedApps.map(function (a) { return a.packageName }).sort().join(',')"));
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(main.getPackageName()).setClass(main.getClassName()).setTimeStamp(now - 1_000)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        assertEquals("com.example.notes/com.example.notes.Main", js("mobicontrol.app.foregroundActivities"
                + ".map(function (a) { return a.packageName + '/' + a.className }).join(',')"));

        assertEquals("NOT_INSTALLED NOT_PERMITTED NOT_SUPPORTED NOT_SUPPORTED", js("var a = mobicontrol.app, codes = [];"
                + " ['com.example.none', '" + app.getPackageName() + "', 'com.example.notes'].forEach(function (p) {"
                + " try { a.deactivateAdmin(p); codes.push('deactivated') } catch (e) { codes.push('' + e.statusCode) } });"
                + " try { a.clearCache('com.example.notes'); codes.push('cleared') } catch (e) { codes.push('' + e.statusCode) }"
                + " codes.join(' ')"));
    }
}
