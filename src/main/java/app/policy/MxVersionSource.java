/*
 * One source of the MX version string, bound per vendor by modules such as MotorolaModule and
 * ZebraModule.
 */
package app.policy;

import com.google.common.base.Optional;

public interface MxVersionSource {
    Optional<String> getMxVersion();
}
