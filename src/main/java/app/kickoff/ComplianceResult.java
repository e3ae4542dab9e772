/*
 * A single-method interface answering whether something is compliant.
 */
package app.kickoff;

public interface ComplianceResult {

    boolean isCompliant();
}
