/*
 * Mutable string name and string value, each with its own getter and setter.
 */
package app.featurecontrol;

public interface StringPreferenceStore {

    void setValue(String value);

    String getValue();

    void setName(String name);

    String getName();
}
