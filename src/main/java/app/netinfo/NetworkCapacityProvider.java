/*
 * Exposes a single integer capacity whose meaning implementers define.
 */
package app.netinfo;

public interface NetworkCapacityProvider {

    int getCapacity();
}
