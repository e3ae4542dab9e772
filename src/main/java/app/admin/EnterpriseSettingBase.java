/*
 * Base for service connectors that bind with a given action to a fixed enterprise package, and
 * that find the service info by resolving an optional package name for the "enterprise" key.
 */
package app.admin;

import android.content.Context;

import com.google.common.base.Optional;

import app.packages.EnterprisePackageResolver;
import app.service.BaseServiceConnector;

abstract class EnterpriseSettingBase<T> extends BaseServiceConnector<T> {

    EnterpriseSettingBase(Context context, String action) {
        super(context, action, "net.quaritor.mobicontrol.enterprise");
    }

    @Override
    protected Optional<String> getServiceInfo() {
        return EnterprisePackageResolver.resolvePackage(getContext(), "enterprise");
    }
}
