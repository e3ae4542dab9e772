/*
 * Shared do-nothing ScriptResultCallback for callers that must pass a callback but ignore the
 * result.
 */
package app.script;

public final class NoOpScriptResultCallback implements ScriptResultCallback {
    public static final ScriptResultCallback NO_OP = new NoOpScriptResultCallback();

    private NoOpScriptResultCallback() {
    }

    @Override
    public void onResult(ScriptResult scriptResult) {
        // no op
    }
}
