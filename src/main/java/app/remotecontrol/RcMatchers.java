package app.remotecontrol;

/**
 * The conditions under which the injector providers register their remote-control modules.
 */
public final class RcMatchers {
    private RcMatchers() {
    }

    public static RcModuleResolver.Matcher alwaysMatcher() {
        return (rcConfiguration, apiConfiguration) -> true;
    }
}
