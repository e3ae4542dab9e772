package lockdown.extension;

/**
 * The lockdown module's default extension: it adds nothing.
 */
public class DefaultLockdownExtension implements LockdownExtension {
}
