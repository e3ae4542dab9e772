package registry;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services a client may bind, by name: each name with the action that starts its service.
 */
public final class ServiceRegistry {
    private static final Map<String, String> START_ACTIONS = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    public static void register(String serviceName, String startAction) {
        START_ACTIONS.put(serviceName, startAction);
    }

    public static Optional<String> getStartAction(String serviceName) {
        return Optional.fromNullable(START_ACTIONS.get(serviceName));
    }
}
