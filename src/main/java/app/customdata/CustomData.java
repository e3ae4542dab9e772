package app.customdata;

/**
 * A named custom data value.
 */
public interface CustomData {

  public String getName();

  /**
   * Inserted literally by CustomDataVariableReplacer and copied as-is into the snapshot.
   */
  public String getValue();

}
