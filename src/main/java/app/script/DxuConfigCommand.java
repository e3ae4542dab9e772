/*
 * Handles the dxuconfig script command. It takes the first token as a path, strips its quotes and
 * expands path tokens through the PathProvider, then checks that a file exists there. Only then
 * does it send a broadcast carrying that path. It returns FAILED without broadcasting when no
 * token is given or the file is missing, and OK once the broadcast is sent.
 */
package app.script;

import android.content.Context;
import android.content.Intent;
import app.storage2.PathProvider;
import app.util2.StringUtils;
import com.google.inject.Inject;
import java.io.File;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command implementation to broadcast Data Logic XML config file path.
 */
public class DxuConfigCommand implements CommandRunner {
    private static final Logger logger = LoggerFactory.getLogger(DxuConfigCommand.class);
    public static final String CONFIG_COMMAND_NAME = "dxuconfig";
    private static final String CONFIG_ACTION = "com.datalogic.dxu.Config";
    private static final int REQUIRED_PARAM_COUNT = 1;
    private final PathProvider configPathResolver;
    private final Context context;

    @Inject
    public DxuConfigCommand(Context context, PathProvider configPathResolver) {
        this.configPathResolver = configPathResolver;
        this.context = context;
    }

    @Override
    public ScriptResult execute(String[] tokens) throws ShebangException {

        // Only tokens[0] is read and any extra tokens are ignored, so an empty array fails here
        // instead of throwing on the index below.
        if (tokens.length < REQUIRED_PARAM_COUNT) {
            logger.error("Not enough parameters for {}", CONFIG_COMMAND_NAME);
            return ScriptResult.FAILED;
        }

        String configPath = configPathResolver.expandPathTokens(StringUtils.unquote(tokens[0]));


        if (!new File(configPath).exists()) {
            logger.error("config xml file not found at {} ", configPath);
            return ScriptResult.FAILED;
        }

        broadcastConfigPath(configPath);
        return ScriptResult.OK;
    }

    private void broadcastConfigPath(String path) {
        Intent intent = new Intent();
        intent.setAction(CONFIG_ACTION);
        logger.debug("xml config real path {} ", path);
        // Receivers of CONFIG_ACTION read the expanded path from the config string extra.
        intent.putExtra("config", path);
        context.sendBroadcast(intent);
    }

}
