package app.binding;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;

/**
 * A module whose bindings are made through the binder that getKotlinBinder hands out.
 */
public abstract class KotlinBindingModule extends AbstractModule {

    protected Binder getKotlinBinder() {
        return binder();
    }
}
