/*
 * Routes each script either to the JavaScript executor or to a legacy executor fetched from its
 * provider on each call. dispatch and executeScript use the same detection rule. isJavaScript is
 * static, so other classes can apply the identical check.
 */
package app.script;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptDispatcher extends AbstractScriptExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(ScriptDispatcher.class);
    private static final String JS_EXTENSION = ".js";
    /**
     * \A with ^ pins the shebang to the very start of the text, and a line feed must follow after
     * optional whitespace, so a shebang-only script with no line break does not match.
     */
    private static final Pattern SHEBANG_PATTERN = Pattern.compile("\\A^#!/usr/bin/env js\\s*\\n");
    private final Provider<LegacyScriptExecutor> scriptProvider;
    private final JavaScriptCommandExecutor jsExecutor;

    @Inject
    public ScriptDispatcher(final Provider<LegacyScriptExecutor> scriptProvider, final JavaScriptCommandExecutor jsExecutor) {
        this.scriptProvider = scriptProvider;
        this.jsExecutor = jsExecutor;
    }

    public static boolean isJavaScript(String script, String sourceName) {
        // Only one leading marker is removed, so "insideagent #!/usr/bin/env js\n..." counts as
        // JavaScript; a .js source name is enough on its own.
        if (script.startsWith("insideagent ")) {
            LOG.debug("Trim only {} prefix from first line for javascript detection", "insideagent ");
            script = script.substring("insideagent ".length());
        }
        return sourceName.endsWith(JS_EXTENSION) || SHEBANG_PATTERN.matcher(script).find();
    }

    @Override
    public void dispatch(String script, ScriptRunOptions options) {
        if (isJavaScript(script, options.getSourceName())) {
            LOG.debug("javascript");
            jsExecutor.dispatch(script, options);
        } else {
            LOG.debug("legacy");
            final LegacyScriptExecutor legacyScriptExecutor = this.scriptProvider.get();
            legacyScriptExecutor.dispatch(script, options);
        }
    }

    @Override
    public ScriptResult executeScript(String script, ScriptRunOptions options) {
        if (isJavaScript(script, options.getSourceName())) {
            return jsExecutor.executeScript(script, options);
        } else {
            return scriptProvider.get().executeScript(script, options);
        }
    }
}
