package javascript.engine;

import com.google.inject.Inject;

import app.script.ScriptResult;

import commands.ArgumentHandler;
import commands.CommandException;

/**
 * Check if JavaScript engine is ready and functional.
 * If engine is ready the call will succeed and fail otherwise.
 */
public class EngineStatusCheck implements ArgumentHandler {

    public static final String          ENGINE_NAME = "JavaScriptEngine";
    private final EngineReadiness       readiness;

    @Inject
    public EngineStatusCheck(EngineReadiness readiness) {
        this.readiness = readiness;
    }

    @Override
    public ScriptResult apply(String[] arguments) throws CommandException {
        return (readiness.isReady()) ? ScriptResult.OK : ScriptResult.FAILED;
    }

}
