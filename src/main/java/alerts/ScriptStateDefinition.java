package alerts;

import app.schedule.Schedule;

import java.util.Objects;

/**
 * A script-based state definition loaded from the states settings.
 *
 * @param stateId    the identifier of the state
 * @param schedule   the schedule on which the script is run
 * @param scriptName the name of the script run for this state
 */
public final class ScriptStateDefinition {

  private final String stateId;
  private final Schedule schedule;
  private final String scriptName;

  /**
   * No component is checked for null here, but hashCode dereferences all three, so each must be
   * non-null before the definition is hashed.
   */
  public ScriptStateDefinition(
    final String stateId,
    final Schedule schedule,
    final String scriptName
  ) {
    this.stateId = stateId;
    this.schedule = schedule;
    this.scriptName = scriptName;
  }

  /**
   * Copies {@code definition}; every bit set in {@code mask} keeps the definition's own value
   * for that component (1: state id, 2: schedule, 4: script name).
   */
  public static ScriptStateDefinition copy$default(
    final ScriptStateDefinition definition,
    final String stateId,
    final Schedule schedule,
    final String scriptName,
    final int mask,
    final Object marker
  ) {
    // Example: mask 5 (1 | 4) keeps this definition's state id and script name and takes the
    // schedule argument; mask 0 takes all three arguments.
    return definition.copy(
      (mask & 1) != 0 ? definition.stateId : stateId,
      (mask & 2) != 0 ? definition.schedule : schedule,
      (mask & 4) != 0 ? definition.scriptName : scriptName
    );
  }

  /**
   * Positional accessors, in constructor order: 1 state id, 2 schedule, 3 script name.
   */
  public String component1() {
    return stateId;
  }

  public Schedule component2() {
    return schedule;
  }

  public String component3() {
    return scriptName;
  }

  public ScriptStateDefinition copy(
    final String stateId,
    final Schedule schedule,
    final String scriptName
  ) {
    return new ScriptStateDefinition(stateId, schedule, scriptName);
  }

  public Schedule getSchedule() {
    return schedule;
  }

  public String getScriptName() {
    return scriptName;
  }

  public String getStateId() {
    return stateId;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ScriptStateDefinition)) {
      return false;
    }
    ScriptStateDefinition definition = (ScriptStateDefinition) other;
    return Objects.equals(stateId, definition.stateId)
      && Objects.equals(schedule, definition.schedule)
      && Objects.equals(scriptName, definition.scriptName);
  }

  @Override
  public int hashCode() {
    // Combines the same three components that equals compares, in the same order, so equal
    // definitions hash alike.
    return (stateId.hashCode() * 31 + schedule.hashCode()) * 31 + scriptName.hashCode();
  }

  @Override
  public String toString() {
    return "ScriptStateDefinition(stateId=" + stateId + ", schedule=" + schedule
      + ", scriptName=" + scriptName + ")";
  }
}
