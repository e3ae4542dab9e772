/*
 * NetworkCapacityProvider that always reports DEFAULT_VALUE, 0; its nested Companion has only a
 * private constructor and no members.
 */
package app.netinfo;

public final class DefaultSignalProvider implements NetworkCapacityProvider {
    public static final int DEFAULT_VALUE = 0;
    public static final Companion Companion = new Companion();

    @Override
    public int getCapacity() {
        return DEFAULT_VALUE;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
