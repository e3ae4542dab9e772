package remotecontrol;

import com.google.inject.Inject;

import screenrecord.RecordBuildConfig;

/**
 * The build of the remote-control library the agent carries (written from its caller, the
 * device configuration's model, which shows it next to the remote-control API in use): the
 * screen capture library's version name.
 */
public class RemoteControlBuildConfig {

    @Inject
    public RemoteControlBuildConfig() {
    }

    public String getBuildVersion() {
        return RecordBuildConfig.VERSION_NAME;
    }
}
