/*
 * Receives the ScriptResult of a script run once it is known.
 */
package app.script;

public interface ScriptResultCallback {

    void onResult(final ScriptResult scriptResult);
}
