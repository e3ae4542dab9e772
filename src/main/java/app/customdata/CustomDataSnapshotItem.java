/*
 * Adds the current custom data to a device snapshot. Each entry's name and value go into a nested
 * key-value store, which is serialized and stored under the "CustomData" key. It is marked as
 * needed for partial snapshots as well.
 */
package app.customdata;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

public class CustomDataSnapshotItem extends SnapshotItem {

  private static final String SECTION_NAME = "CustomData";

  private static final Logger LOG = LoggerFactory.getLogger(CustomDataSnapshotItem.class);

  private final CustomDataManager manager;

  @Inject
  CustomDataSnapshotItem(final CustomDataManager manager) {
    this.manager = manager;
  }

  @Override
  public String getName() {
    return SECTION_NAME;
  }

  @Override
  public boolean isNeededForPartialSnapshot() {
    return true;
  }

  @Override
  public void add(final KeyValueStore snapshot) throws SnapshotException {
    final List<CustomData> allCustomData = manager.getAll();

    // Collected separately so the whole set lands in the snapshot as one serialized string.
    final KeyValueStore customWebUris = new KeyValueStore();
    for (final CustomData customData : allCustomData) {
      customWebUris.putString(customData.getName(), customData.getValue());
      LOG.debug("[CustomData][Snapshot]{}{}", customData.getName(), customData.getValue());
    }
    snapshot.putString(SECTION_NAME, customWebUris.serialize());
  }
}
