/*
 * Supplies the agent_version_code macro value by converting the build version code from
 * BuildConfigConstants to a string each time it is read.
 */
package app.macro;

import com.google.inject.Inject;

import app.util2.BuildConfigConstants;

public class AgentVersionCodeMacro extends BaseMacro {
    private final BuildConfigConstants agentInfo;

    @Inject
    public AgentVersionCodeMacro(BuildConfigConstants agentInfo) {
        super("agent_version_code");
        this.agentInfo = agentInfo;
    }

    @Override
    public String getValue() {
        return String.valueOf(agentInfo.getVersionCode());
    }
}
