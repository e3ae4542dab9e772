/*
 * ApiInfoSource that PluginInfoModule binds as a singleton; getInfo always returns absent.
 */
package app.policy;

import com.google.common.base.Optional;

import app.version.SyveTroAppInfo;

/**
 * Default empty class
 */
public class EmptyPluginInfoProvider implements ApiInfoSource {

    @Override
    public Optional<SyveTroAppInfo> getInfo() {
        return Optional.absent();
    }
}
