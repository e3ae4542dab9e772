/*
 * Declares one method that supplies a java.util.Timer instance.
 */
package app.util2;

import java.util.Timer;

public interface TimerProvider2 {
    Timer get();
}
