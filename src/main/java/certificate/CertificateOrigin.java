/*
 * Names the two origins of a certificate, each tied to a fixed integer code. A static lookup map,
 * built once when the class loads, turns a code back into its constant.
 */
package certificate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum CertificateOrigin {
  NATIVE(0),
  MANAGED(1);

  private final int mode;

  CertificateOrigin(int mode) {
    this.mode = mode;
  }

  private static final Map<Integer, CertificateOrigin> ORIGINS;

  static {
    final CertificateOrigin[] values = CertificateOrigin.values();
    final Map<Integer, CertificateOrigin> origins = new HashMap<Integer, CertificateOrigin>(values.length);
    for (final CertificateOrigin origin : values) {
      origins.put(origin.intValue(), origin);
    }
    // The map is made read-only, so the code-to-origin mapping cannot change after class
    // initialisation.
    ORIGINS = Collections.unmodifiableMap(origins);
  }

  public static CertificateOrigin fromInt(int value) {
    // Unknown codes give null rather than an exception; for example, fromInt(1) gives MANAGED and
    // fromInt(5) gives null.
    return ORIGINS.get(value);
  }

  public int intValue() {
    return mode;
  }

}
