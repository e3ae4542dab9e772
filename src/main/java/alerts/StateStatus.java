package alerts;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Status of a state, identified by an integer code.
 */
public enum StateStatus {
  /**
   * These codes are what gets stored in the status table and sent in notifications, so changing
   * them breaks rows that are already stored.
   */
  ACTIVE(1),
  INACTIVE(2),
  EVALUATION_FAILED(3);

  private final int code;

  private static final EnumEntries<StateStatus> ENTRIES = EnumEntriesKt.enumEntries(values());

  StateStatus(final int code) {
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }

  public static StateStatus fromCode(final Integer code) {
    return Companion.findByCode(code);
  }

  public static EnumEntries<StateStatus> getEntries() {
    return ENTRIES;
  }

  public static final class Companion {

    private Companion() {
    }

    /** Returns the status with the given code, or null if there is none or the code is null. */
    public StateStatus findByCode(final Integer code) {
      // Linear scan; an unknown code gives null, which StatesStatusStorage returns as no status.
      return StateStatus.getEntries().stream()
        .filter(status -> code != null && status.getCode() == code)
        .findFirst()
        .orElse(null);
    }
  }

  public static final Companion Companion = new Companion();
}
