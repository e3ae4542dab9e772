/*
 * Holds the string keys for the command and container id extras; the private constructor prevents
 * instances.
 */
package packager;

public final class PackageExtras {
	public static final String COMMAND_KEY = "Cmd";
	public static final String CONTAINER_ID_KEY = "ContainerId";

	private PackageExtras() {
	}
}
