package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the JavaScript API that host objects rest on: enum values, argument checks, host
 * errors that scripts can catch, JSON revival (of the APN and Wi-Fi configurations too), and the timeout functions on
 * the global scope.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptApiTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ScriptResult js(ScriptService scripts, String script) {
        return scripts.execute("#!/usr/bin/env js\n" + script);
    }

    @Test
    public void hostObjectsFollowTheApiRules() {
        ScriptService scripts = agent.get(ScriptService.class);

        // an enum value reads as its name and equals itself however it is reached
        ScriptResult enums = js(scripts, "var c = mobicontrol.AndroidStatusCode;"
                + "[c.UNKNOWN, c.UNKNOWN == 'UNKNOWN', c.UNKNOWN === mobicontrol.AndroidStatusCode.UNKNOWN,"
                + " c.UNKNOWN == c.NOT_SUPPORTED].join(',')");
        assertEquals("UNKNOWN,true,true,false", enums.getDescription());

        // namespaces and properties cannot be replaced by scripts
        assertEquals("object,object", js(scripts,
                "mobicontrol.json = 1; mobicontrol.extra = 2; [typeof mobicontrol.json, typeof mobicontrol.cert].join(',')").getDescription());

        // a missing argument is a MobiControl error that the script can catch
        ScriptResult caught = js(scripts, "try { mobicontrol.json.revive('k'); 'no error' }"
                + " catch (e) { e.name + ': ' + e.message + ' / ' + (e instanceof mobicontrol.Error) }");
        assertEquals("MobiControlError: An insufficient number of arguments were provided to function 'revive'."
                + " Arguments required: 2 / true", caught.getDescription());
        ScriptResult uncaught = js(scripts, "mobicontrol.json.revive()");
        assertEquals(ScriptResult.FAILED, uncaught);

        // revive returns a value of no registered class as it is
        assertEquals("5,x", js(scripts, "[mobicontrol.json.revive('k', 5),"
                + " mobicontrol.json.revive('k', {__jsClass: 'NoSuchClass', a: 'x'}).a].join(',')").getDescription());

        // an APN or Wi-Fi configuration written as JSON comes back through revive as the same configuration
        assertEquals("true My default,supl IMSI 00", js(scripts, "var a = mobicontrol.apn;"
                + " var c = a.createApnConfiguration('internet', '310', '011').withName('My').withApnType('default,supl')"
                + ".withMvno(a.MvnoType.IMSI, '00'); var q = JSON.parse(JSON.stringify(c), mobicontrol.json.revive);"
                + " [q instanceof a.ApnConfiguration, q.name, q.apnType, q.mvnoType, q.mvnoValue].join(' ')").getDescription());
        assertEquals("true true abcde proxy.example 8080 a.example", js(scripts, "var w = mobicontrol.wifi;"
                + " var c = w.createWifiConfiguration('Lab').withWepSecurity('abcde').withProxy('proxy.example', 8080, ['a.example']);"
                + " var q = JSON.parse(JSON.stringify(c), mobicontrol.json.revive);"
                + " [q instanceof w.WifiConfiguration, q.hasWepSecurity, q.password, q.proxyHost, q.proxyPort,"
                + " q.proxyExclusionList].join(' ')").getDescription());

        // setTimeout runs the function later on the script's scope; the script ends after it
        assertEquals(ScriptResult.OK, js(scripts, "var n = setTimeout(function () {}, 10); typeof n"));
        ScriptResult late = js(scripts, "setTimeout(function () { throw 'raised in the callback'; }, 5); 'early'");
        assertEquals(ScriptResult.FAILED, late);
        assertTrue(late.getDescription(), late.getDescription().contains("raised in the callback"));
        // a cleared timeout never runs
        assertEquals(ScriptResult.OK, js(scripts,
                "var id = setTimeout(function () { throw 'must not run'; }, 50); clearTimeout(id); 'cleared'"));
    }
}
