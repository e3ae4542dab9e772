/*
 * Final class that declares no members.
 */
package commands;

public final class CommandConstants {
}
