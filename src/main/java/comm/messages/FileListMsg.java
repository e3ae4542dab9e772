/*
 * Message type 140 carrying a settings string followed by a counted list of file transfer specs.
 * readBody parses the settings and appends each spec to items, which it does not clear first.
 * writeBody emits settings, count and specs in that same order.
 */
package comm.messages;

import app.download.FileTransferSpec;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import net.quaritor.comm.CommMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FileListMsg extends CommMsg {
  private KeyValueStore settings;
  private final List<FileTransferSpec> items = new ArrayList<FileTransferSpec>();

  @Inject
  public FileListMsg() {
    super(140);
  }

  @Override
  public boolean readBody(SerialBuffer v) throws IOException {
    // Settings arrive as one serialized string, parsed into a KeyValueStore.
    settings = new KeyValueStore(v.readString());
    int count = v.readCount();
    for (int i = 0; i < count; i++) {
      items.add(readItem(v));
    }
    return true;
  }

  private static FileTransferSpec readItem(SerialBuffer v) throws IOException {
    return FileTransferSpec.read(v);
  }

  /**
   * Returns the live list, so callers can add specs to it before writing.
   */
  public List<FileTransferSpec> getItems() {
    return items;
  }

  public KeyValueStore getSettings() {
    return settings;
  }

  @Override
  protected boolean writeBody(SerialBuffer v) throws IOException {
    // settings must have been set by readBody before writing, since the constructor leaves it
    // null.
    v.writeString(settings.serialize());
    v.writeCount(items.size());
    for (FileTransferSpec f : this.items) {
      f.write(v);
    }
    return true;
  }

  @SuppressWarnings({"HardCodedStringLiteral"})
  @Override
  public String toString() {
    String suffix = "'}";
    String prefix = FileListMsg.class.getName() + "{";
    StringBuilder builder = new StringBuilder(prefix.length() + (25));
    builder.append(prefix);
    builder.append("settings='");
    builder.append(settings);
    builder.append("', fileName='");
    for (FileTransferSpec item : items) {
      builder.append(item);
      builder.append(", ");
    }
    builder.append(suffix);
    return builder.toString();
  }
}
