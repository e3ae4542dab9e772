/*
 * Treats the command URI's path as a local file path. When a regular file exists there, it passes
 * the file to ScriptStorage.saveFile; otherwise it shows a script execution failure toast and logs
 * the path. The scheme and host of the URI are ignored.
 */
package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.R;

import app.script.ScriptStorage;

import toast.ToastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptLauncher extends UriLaunchHandler {

    private static final Logger logger = LoggerFactory.getLogger(ScriptLauncher.class);
    private final ScriptStorage fileLauncher;

    @Inject
    public ScriptLauncher(ApplicationStartManager applicationStartManager,
                          ScriptStorage fileLauncher, ToastManager messenger) {
        super(applicationStartManager, messenger);
        this.fileLauncher = fileLauncher;
    }

    @Override
    public boolean launch(Activity activity, Uri commandUrl) {
        return openScriptFile(commandUrl);
    }

    private boolean openScriptFile(Uri command) {
        File scriptFile = new File(command.getPath());
        // A path that does not exist and a path that names a directory both take this error
        // branch.
        if (!scriptFile.exists() || !scriptFile.isFile()) {
            getMessenger().showToast(R.string.error_script_execution_failed);
            logger.error("file [{}] not found", scriptFile.getPath());
        } else {
            fileLauncher.saveFile(scriptFile);
        }
        // Returns true in both branches, so UrlDispatcher never treats a script URI as unhandled.
        return true;
    }
}
