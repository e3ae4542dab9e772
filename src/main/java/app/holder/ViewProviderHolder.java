/*
 * Exposes one shared instance whose getProvider returns Kotlin's default coroutine dispatcher on
 * each call.
 */
package app.holder;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class ViewProviderHolder {

    public static final ViewProviderHolder INSTANCE = new ViewProviderHolder();

    private ViewProviderHolder() {}

    public final CoroutineDispatcher getProvider() {
        return Dispatchers.getDefault();
    }
}
