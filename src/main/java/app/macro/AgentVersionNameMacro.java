/*
 * Supplies the agent_version_name macro value, read from BuildConfigConstants on every call and
 * turned into a string with String.valueOf.
 */
package app.macro;

import com.google.inject.Inject;

import app.util2.BuildConfigConstants;

public class AgentVersionNameMacro extends BaseMacro {
    private final BuildConfigConstants agentInfo;

    @Inject
    public AgentVersionNameMacro(BuildConfigConstants agentInfo) {
        super("agent_version_name");
        this.agentInfo = agentInfo;
    }

    @Override
    public String getValue() {
        return String.valueOf(agentInfo.getVersionName());
    }
}
