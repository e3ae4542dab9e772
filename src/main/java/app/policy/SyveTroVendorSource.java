/*
 * Supplies plugin app info by looking up the full plugin version under the key "syvetro" in the
 * given context.
 */
package app.policy;

import android.content.Context;

import com.google.common.base.Optional;

import javax.inject.Inject;

import app.version.SyveTroAppInfo;

public class SyveTroVendorSource implements ApiInfoSource {
    private final Context context;

    @Inject
    public SyveTroVendorSource(Context context) {
        this.context = context;
    }

    @Override
    public Optional<SyveTroAppInfo> getInfo() {
        return PluginVersionChecker.findFullPluginVersion(this.context, "syvetro");
    }
}
