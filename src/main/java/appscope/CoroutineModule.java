/*
 * Binds CatalogSource to AsyncCatalogProvider as a singleton and supplies one application-wide
 * CoroutineScope instance.
 */
package appscope;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.catalog.provider.AsyncCatalogProvider;
import app.catalog.provider.CatalogSource;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

@ManagedModes
@ModuleId("kotlin-common")
public final class CoroutineModule extends AbstractModule {

    @Override
    protected void configure() {
        super.configure();
        bind(CatalogSource.class).to(AsyncCatalogProvider.class).in(Singleton.class);

        // The scope combines a SupervisorJob, so a failing child does not cancel its siblings or
        // the scope, the IO dispatcher for blocking work, a name for debugging, and
        // CoroutineErrorHandler for uncaught failures; toInstance makes every injection share this
        // one scope.
        bind(CoroutineScope.class).toInstance(
                CoroutineScopeKt.CoroutineScope(
                        SupervisorKt.SupervisorJob(null)
                                .plus(Dispatchers.getIO())
                                .plus(new CoroutineName("mobicontrol-app-coroutine"))
                                .plus(new CoroutineErrorHandler(CoroutineExceptionHandler.Key))));
    }
}
