/*
 * Single-method contract that returns the device serial, or absent when none is found.
 */
package app.serialnumber;

import com.google.common.base.Optional;

public interface SerialNumberProvider {
    Optional<String> getSerialNumber();
}
