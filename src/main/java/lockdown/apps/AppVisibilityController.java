package lockdown.apps;

/**
 * The lockdown module's app visibility service.
 */
public class AppVisibilityController implements LockdownAppVisibilityService {
}
