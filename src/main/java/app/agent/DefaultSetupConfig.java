package app.agent;

/**
 * Declares no members and behaves exactly as AgentVersionProvider.
 */
public class DefaultSetupConfig extends AgentVersionProvider {
}
