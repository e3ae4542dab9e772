package app.policy;

/**
 * What the start detected for this device: the management configuration (MDMs, vendor, platform)
 * and the remote-control configuration chosen for it.
 */
public final class AgentConfiguration {
    private final ApiConfiguration apiConfiguration;
    private final RcConfiguration rcConfiguration;

    public AgentConfiguration(ApiConfiguration apiConfiguration, RcConfiguration rcConfiguration) {
        this.apiConfiguration = apiConfiguration;
        this.rcConfiguration = rcConfiguration;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public ApiConfiguration getConfiguration() {
        return getApiConfiguration();
    }

    public RcConfiguration getRcConfiguration() {
        return rcConfiguration;
    }

    @Override
    public String toString() {
        return "AgentConfiguration{" + "apiConfiguration=" + apiConfiguration + ", rcConfiguration=" + rcConfiguration + '}';
    }
}
