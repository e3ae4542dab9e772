/*
 * Returns SyveTroAppInfo wrapped in a Guava Optional, so callers must handle the absent case.
 */
package app.policy;

import com.google.common.base.Optional;

import app.version.SyveTroAppInfo;

public interface ApiInfoSource {

    Optional<SyveTroAppInfo> getInfo();
}
