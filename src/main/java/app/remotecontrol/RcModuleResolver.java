package app.remotecontrol;

import com.google.inject.Module;

import app.modules.RemoteControlModule;
import app.policy.ApiConfiguration;
import app.policy.RcConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the remote-control module for the detected configuration: the first registration whose
 * matcher accepts it wins. With none, the agent runs without remote control (RemoteControlModule).
 */
public class RcModuleResolver {

    /**
     * Decides whether a registration applies to the detected configuration.
     */
    public interface Matcher {
        boolean matches(RcConfiguration rcConfiguration, ApiConfiguration apiConfiguration);
    }

    private final List<Matcher> matchers = new ArrayList<>();
    private final List<Module> modules = new ArrayList<>();

    public RcModuleResolver register(Matcher matcher, Module module) {
        matchers.add(matcher);
        modules.add(module);
        return this;
    }

    public Module resolve(RcConfiguration rcConfiguration, ApiConfiguration apiConfiguration) {
        for (int i = 0; i < matchers.size(); i++) {
            if (matchers.get(i).matches(rcConfiguration, apiConfiguration)) {
                return modules.get(i);
            }
        }
        return new RemoteControlModule();
    }
}
