package lockdown.apps;

/**
 * Controls which apps are visible under lockdown. No class calls a member of it.
 */
public interface LockdownAppVisibilityService {
}
