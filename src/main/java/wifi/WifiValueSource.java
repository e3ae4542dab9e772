/*
 * Supplies an integer value for a given position, plus a default value.
 */
package wifi;

public interface WifiValueSource
{
    Integer getValueFor(int position);
    Integer getDefaultValue();

}
