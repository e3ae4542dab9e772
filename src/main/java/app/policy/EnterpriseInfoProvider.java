/*
 * Supplies app info for the "enterprise" plugin by delegating to PluginVersionChecker. Nothing is
 * cached here, so each getInfo() repeats the lookup with the stored Context.
 */
package app.policy;

import android.content.Context;

import com.google.common.base.Optional;

import javax.inject.Inject;

import app.version.SyveTroAppInfo;

public class EnterpriseInfoProvider implements ApiInfoSource {
    private final Context context;

    @Inject
    public EnterpriseInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public Optional<SyveTroAppInfo> getInfo() {
        return PluginVersionChecker.findFullPluginVersion(context, "enterprise");
    }
}
