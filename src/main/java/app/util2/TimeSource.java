/*
 * Contract for a source reporting lower and upper time bounds as longs.
 */
package app.util2;

public interface TimeSource {

    long getLowerBound();

    long getUpperBound();

}
