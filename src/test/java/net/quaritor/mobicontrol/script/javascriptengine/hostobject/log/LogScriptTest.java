package net.quaritor.mobicontrol.script.javascriptengine.hostobject.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server JavaScript writes to the server's event log through mobicontrol.log. */
@RunWith(RobolectricTestRunner.class)
public class LogScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aScriptsLogEntriesReachTheServerButNotItsDebugOnes() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> { // the start posts its own entries too: keep the script's
                    String text = ((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText();
                    if (String.valueOf(text).startsWith("jslog ")) sent.add(text);
                });

        ScriptResult run = scripts.execute("#!/usr/bin/env js\nvar l = mobicontrol.log;"
                + " l.debug('jslog debug'); l.info('jslog info'); l.warn('jslog warn'); l.error('jslog error'); 'done'");
        assertEquals(run.getDescription(), ScriptResult.OK, run);

        long end = System.currentTimeMillis() + 20_000;
        while (sent.size() < 3 && System.currentTimeMillis() < end) Thread.sleep(50);
        Thread.sleep(200);
        assertEquals("[jslog info, jslog warn, jslog error]", sent.toString());
    }
}
