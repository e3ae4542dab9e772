// Stand-in for the client of Mobiwire's factory reset service (a service that only Mobiwire devices carry), under the name the agent binds: it keeps the flag the agent sets.
package app.featurecontrol;

public class FactoryResetServiceClient {
    private boolean factoryResetEnabled = true;

    public void setFactoryResetEnabled(boolean enabled) {
        factoryResetEnabled = enabled;
    }

    public boolean isFactoryResetEnabled() {
        return factoryResetEnabled;
    }
}
