/*
 * Read-only contract exposing a name, an integer value and a description.
 */
package wifi;

public interface WifiInfo2 {

    String getName();

    int getValue();

    String getDescription();
}
