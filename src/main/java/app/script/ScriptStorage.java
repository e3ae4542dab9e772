package app.script;

import com.google.common.base.Optional;

import java.io.File;

/**
 * Operations for running stored scripts by name, answering a command through a callback, and
 * loading, deleting, removing or saving script files.
 */
public interface ScriptStorage {
    ScriptResult runCommand(String scriptName);

    void respond(String commandName, ScriptResultCallback resultCallback);

    void deleteScript(String scriptName);

    Optional<String> load(String scriptName);

    void removeScript(String scriptName);

    void saveFile(File scriptFile);
}
