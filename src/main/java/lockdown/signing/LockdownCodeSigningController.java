package lockdown.signing;

/**
 * The lockdown module's code signing controller.
 */
public class LockdownCodeSigningController implements CodeSigningController {
}
