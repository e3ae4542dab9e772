/*
 * Final class with no declared members, so it carries no state.
 */
package agent.messaging;

public final class EmptyHolder {
}
