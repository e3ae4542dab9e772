/*
 * Supplies custom data: every entry, the snapshot set, and a single entry by id and name.
 */
package app.customdata;

import java.util.List;

/**
 * Interface for managing custom data.
 */
public interface CustomDataManager {

  public List<CustomData> getAll();

  public List<CustomData> getSnapshotData();

  public CustomData getEntry(final String id, final String name);

}
