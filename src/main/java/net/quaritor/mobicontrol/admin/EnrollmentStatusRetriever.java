package net.quaritor.mobicontrol.admin;

/**
 * Whether the agent is enrolled with a deployment server.
 */
public interface EnrollmentStatusRetriever {

    boolean isAgentEnrolled();
}
