/*
 * Failure kinds for TaskRun: PERMANENT ends the run, TEMPORARY pauses the session, and PARTIAL
 * moves on.
 */
package app.events2;

public enum FailureType {
  PERMANENT,
  TEMPORARY,
  PARTIAL
}
