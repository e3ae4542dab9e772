package reference;

/**
 * What an {@link app.system.ReferenceHolder} keeps reachable. Named only by the holder, which calls
 * no member of it.
 */
public interface Referent {
}
