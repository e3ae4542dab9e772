/*
 * A Guice provider that creates one SettingStatusManager from the injected context on the first
 * get call and returns that same object on every later call. CasioModule scopes it as a singleton,
 * so the manager is shared.
 */
package garvanix;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import devicepolicy.SettingStatusInterface;
import devicepolicy.SettingStatusManager;

public class CachedProvider implements Provider<SettingStatusInterface> {

    private final Context context;
    private SettingStatusInterface instance;

    @Inject
    public CachedProvider(Context context) {
        this.context = context;
    }

    @Override
    public SettingStatusInterface get() {
        if (null == instance) {
            instance = new SettingStatusManager(context);
        }
        return instance;
    }
}
