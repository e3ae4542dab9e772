package garvanix;

import com.google.inject.Injector;

/**
 * <p>Helper interface for retrieving the Injector</p>
 */
public interface InjectorHolder {
    /**
     * Implementations supply the Injector to code that cannot receive it by injection.
     */
    Injector getInjector();
}
