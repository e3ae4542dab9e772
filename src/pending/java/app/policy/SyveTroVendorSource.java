package app.policy;

import android.content.Context;

import com.google.common.base.Optional;

import javax.inject.Inject;

import appinfo.SyveTroAppInfo;

public class SyveTroVendorSource implements ApiInfoSource {
    private final Context context;

    @Inject
    public SyveTroVendorSource(Context context) {
        this.context = context;
    }

    @Override
    public Optional<SyveTroAppInfo> getInfo() {
        return AppInfoLookup.find(this.context, "syvetro");
    }
}
