/*
 * Wraps System.currentTimeMillis as an instance method returning epoch milliseconds.
 */
package app.schedule;

public class SystemClock2 {
    public long now() {
        return System.currentTimeMillis();
    }
}
