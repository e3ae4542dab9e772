package net.quaritor.mobicontrol.phone;

import static org.junit.Assert.assertEquals;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;

import app.script.ScriptResult;
import commands.ArgumentHandler;
import commands.ParameterQualifier;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "apply CallRestriction" reaches the call restriction handler bound under that name in the
 * started program's apply handlers: with no arguments the feature is applied, "wipe" wipes it,
 * any other argument fails without touching it. On a device without a vendor call-control API the
 * feature does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRestrictionApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void applyCallRestriction() throws Exception {
        Map<String, ArgumentHandler> handlers = agent.injector().getInstance(
                Key.get(new TypeLiteral<Map<String, ArgumentHandler>>() { }, ParameterQualifier.class));
        ArgumentHandler handler = handlers.get("CallRestriction");
        assertEquals(DefaultApplyCallRestrictionHandler.class, handler.getClass());

        assertEquals(ScriptResult.OK, handler.apply(new String[0]));
        assertEquals(ScriptResult.OK, handler.apply(new String[]{"wipe"}));
        assertEquals(ScriptResult.FAILED, handler.apply(new String[]{"rollback"}));
    }
}
