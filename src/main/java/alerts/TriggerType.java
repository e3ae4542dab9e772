package alerts;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Identifies source trigger types for state evaluations using an integer code.
 */
public enum TriggerType {
  /**
   * Codes are the TYPE values of state settings entries; ScriptStateRepository accepts only SCRIPT
   * (3).
   */
  GEOFENCE(1),
  OUT_OF_CONTACT(2),
  SCRIPT(3),
  CUSTOM_EXPRESSION(4);

  private final int code;

  private static final EnumEntries<TriggerType> ENTRIES = EnumEntriesKt.enumEntries(values());

  TriggerType(final int code) {
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }

  public static TriggerType fromCode(final Integer code) {
    return Companion.findByCode(code);
  }

  public static EnumEntries<TriggerType> getEntries() {
    return ENTRIES;
  }

  public static final class Companion {

    private Companion() {
    }

    /** Returns the trigger type with the given code, or null if there is none or the code is null. */
    public TriggerType findByCode(final Integer code) {
      // A null or unknown code yields null, which ScriptStateRepository treats as not SCRIPT.
      return TriggerType.getEntries().stream()
        .filter(status -> code != null && status.getCode() == code)
        .findFirst()
        .orElse(null);
    }
  }

  public static final Companion Companion = new Companion();
}
