/*
 * Rhino context factory that enforces script time limits and limits what scripts can reach. Each
 * top-level call creates a TimeOut from the current slot. Rhino then checks that TimeOut through
 * observeInstructionCount and throws ScriptTimeoutException once it has expired. Contexts wrap
 * Java objects so that getClass is hidden, and a class shutter blocks one host class.
 * startTimeslot must be called before the script runs, because doTopCall reads the slot.
 */
package javascript.engine;

import com.google.inject.Inject;

import app.script.ScriptConstants;

import app.util2.TimeOutFactory;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptExceptionFactory;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class ScriptContextFactory extends ContextFactory {

    private static final long       SECONDS_PER_MINUTE = 60;
    private static final int        BUILDER_CAPACITY = 100;
    /**
     * The slot is static, so every factory instance shares it. It holds min(scope remaining,
     * jobTimeout), as set by startTimeslot.
     */
    private static AtomicLong       remainingSlot = new AtomicLong(ScriptConstants.DEFAULT_TIMEOUT_MILLIS);
    private long                    jobTimeout = ScriptConstants.DEFAULT_TIMEOUT_MILLIS;
    private long                    scopeTimeout = ScriptConstants.LONG_TIMEOUT_MILLIS;
    private final TimeOutFactory    clock;

    @Inject
    public ScriptContextFactory(TimeOutFactory clock) {
        this.clock = clock;
    }

    private String describeTimeout(boolean scope) {
        StringBuilder msg = new StringBuilder(BUILDER_CAPACITY);
        long timeout;
        if (scope) {
            msg.append("Script scope timed out after ");
            timeout = scopeTimeout;
        }
        else {
            msg.append("Script job timed out after ");
            timeout = jobTimeout;
        }
        // toSeconds truncates. For example, 120000 ms is 120 seconds, and 120 % 60 == 0 gives "2
        // minutes."; 90000 ms leaves 30 and gives "90 seconds.".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeout);
        if ((seconds % SECONDS_PER_MINUTE) == 0) {
            msg.append(seconds/SECONDS_PER_MINUTE);
            msg.append(" minutes.");
        }
        else {
            msg.append(seconds);
            msg.append(" seconds.");
        }
        return msg.toString();
    }

    @Override
    protected Object doTopCall(
        Callable callable, Context context, Scriptable scope, Scriptable thisObject, Object[] args
    ) {
        ((ScriptContext) context).timeSlot = clock.create(remainingSlot.get());
        return super.doTopCall(callable, context, scope, thisObject, args);
    }

    public void setJobTimeout(long timeout) {
        jobTimeout = timeout;
    }

    public void setScopeTimeout(long timeout) {
        scopeTimeout = timeout;
    }

    public void startTimeslot(long remaining) {
        // For example, remaining 10000 with jobTimeout 30000 stores 10000, which makes
        // observeInstructionCount report a scope timeout.
        remainingSlot.set(Math.min(remaining, jobTimeout));
    }

    @Override
    protected Context makeContext() {
        Context context = new ScriptContext();
        context.setWrapFactory(new HostWrapFactory());
        // The shutter makes the named exception-factory class invisible to scripts. Every other
        // class name stays visible.
        context.setClassShutter(fullClassname -> !fullClassname.equals(JavaScriptExceptionFactory.class.getName()));
        return context;
    }

    @Override
    protected void observeInstructionCount(Context context, int instructionCount) {
        TimeOutFactory.TimeOut timeSlot = ((ScriptContext) context).timeSlot;
        if (timeSlot.isExpired()) {
            // a slot shorter than the job timeout was cut by the scope's remaining time
            String message = describeTimeout(remainingSlot.get() < jobTimeout);
            throw new ScriptTimeoutException(message);
        }
    }

    private static class ScriptContext extends Context {

        TimeOutFactory.TimeOut timeSlot;

    }

    private static class HostWrapFactory extends WrapFactory {

        @Override
        public Scriptable wrapAsJavaObject(Context context, Scriptable scope, Object wrapped, Class staticType) {
            // Every wrapped Java object becomes a HostJavaObject, so the getClass filter applies
            // to all host objects.
            return new HostJavaObject(scope, wrapped, staticType);
        }

    }

    /**
     * Hides getClass from scripts, so they can only use the API of the objects they have been given.
     */
    private static class HostJavaObject extends NativeJavaObject {

        HostJavaObject(Scriptable scope, Object wrapped, Class staticType) {
            super(scope, wrapped, staticType);
        }

        @Override
        public Object get(String name, Scriptable start) {
            if ("getClass".equals(name)) {
                return Scriptable.NOT_FOUND;
            }
            else {
                return super.get(name, start);
            }
        }
    }
}
