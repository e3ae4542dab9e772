/*
 * Answers the disconnect script command by querying the server connection's availability and
 * mapping it to a result; the arguments are ignored.
 */
package commands;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent.ServerConnection;
import app.script.CommandRunner;
import app.script.ScriptResult;

public class DisconnectCommand implements CommandRunner{
    public static final String COMMAND_NAME="disconnect";

    private static final Logger LOG= LoggerFactory.getLogger(DisconnectCommand.class);

    private final ServerConnection connectionManager;

    @Inject
    DisconnectCommand(ServerConnection connectionManager){
        this.connectionManager=connectionManager;
    }

    public ScriptResult execute(String[] args){
        // The result depends only on isAvailable: true gives OK, while false logs an error and
        // gives FAILED.
        if(connectionManager.isAvailable()){
            return ScriptResult.OK;
        }
        LOG.error("- failed sending disconnect message to tear down connection");
        return ScriptResult.FAILED;
    }
}
