package app.agent;

import com.google.common.base.Optional;
import com.google.inject.Provider;

/**
 * Creates an instance of {@link AgentVersion} when needed.
 */
public abstract class AgentVersionProvider implements Provider<AgentVersion> {

    protected Optional<String> getLabel() {
        return Optional.absent();
    }

    @Override
    public AgentVersion get() {
        // Arguments are build number 1250, major 2026 and minor 10, plus the subclass label.
        return new AgentVersion(1250, 2026, 10, getLabel());
    }
}
