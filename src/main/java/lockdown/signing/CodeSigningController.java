package lockdown.signing;

/**
 * Controls code signing under lockdown. No class calls a member of it.
 */
public interface CodeSigningController {
}
