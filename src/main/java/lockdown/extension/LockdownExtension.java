package lockdown.extension;

/**
 * A device-specific extension of the lockdown. No class calls a member of it.
 */
public interface LockdownExtension {
}
