/*
 * Message reporting install, passcode, app and file-sync status. Each add method encodes one
 * status as a KeyValueStore string appended to entries, and complete then marks the final entry
 * with LastEntry=true. The body is the id wrapped in a key-value string, followed by the entries;
 * reading collects strings until the buffer is exhausted.
 */
package comm.messages;

import com.google.inject.Inject;

import app.filesync.FileSyncReport;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import app.util2.StringUtils;
import net.quaritor.comm.CommMsg;
import packager.PackageStatusReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstallStatusMsg extends CommMsg {
  private static final int STATUS_ENABLED = 1;
  private static final int STATUS_DISABLED = 0;
  private String id;
  private final List<String> entries;

  /**
   * The request flag is cleared at construction, so this message goes out as a non-request.
   */
  @Inject
  public InstallStatusMsg(int msgType) {
    super(msgType);
    clearRequestFlag();
    entries = new ArrayList<String>();
  }

  /**
   * Passcode entries carry only ClrPasscodeStatus: 1 for on, 0 for off.
   */
  private void addPasscodeStatus(int status) {
    final KeyValueStore conf = new KeyValueStore();
    conf.putInteger("ClrPasscodeStatus", status);
    entries.add(conf.toString());
  }

  private void addAppStatus(String name, int status) {
    final KeyValueStore conf = new KeyValueStore();
    conf.putString("ClrAppName", name);
    conf.putInteger("ClrAppStatus", status);
    entries.add(conf.toString());
  }

  /**
   * Cleared apps are reported with status 0, failed apps with status 1.
   */
  public void addAppCleared(String name) {
    addAppStatus(name, STATUS_DISABLED);
  }

  public void addFileSyncStatus(FileSyncReport report) {
    final KeyValueStore conf = new KeyValueStore();
    conf.putInteger("IsFileSyncComplete", report.getSyncFlag());
    List<String> filePaths = report.getFilePaths();
    // File paths become indexed keys FileSyncFile0, FileSyncFile1 and so on, in list order.
    for (int i = 0; i < filePaths.size(); i++) {
      conf.putString("FileSyncFile" + i, filePaths.get(i));
    }
    conf.putLong("LogTime", report.getLogTimestamp());
    // File-sync entries always mark themselves as the last entry.
    conf.putBoolean("LastEntry", true);
    entries.add(conf.toString());
  }

  public void addPackageStatus(PackageStatusReport packageStatusReport) {
    final KeyValueStore conf = new KeyValueStore();
    conf.putString("Pck", packageStatusReport.getPackageName());
    conf.putString("PkgId", packageStatusReport.getPackageId());
    conf.putInteger("Status", packageStatusReport.getDsStatus());
    conf.putLong("LogTime", packageStatusReport.getLogTime());
    String containerId = packageStatusReport.getContainerId();
    if (!StringUtils.isNullOrEmpty(containerId)) {
      conf.putString("ContainerId", containerId);
    }
    conf.putInteger("IsScheduled", packageStatusReport.getReportedFlag());
    String command = packageStatusReport.getCommand();
    if (!StringUtils.isNullOrEmpty(command)) {
      conf.putString("Cmd", command);
    }
    // LastEntry is added only when the report's schedule value is non-zero, and it stores that
    // integer rather than a boolean.
    if (packageStatusReport.getHasSchedule() != 0) {
      conf.putInteger("LastEntry", packageStatusReport.getHasSchedule());
    }
    entries.add(conf.toString());
  }

  public void addAppFailed(String name) {
    addAppStatus(name, STATUS_ENABLED);
  }

  public void addPasscodeOff() {
    addPasscodeStatus(STATUS_DISABLED);
  }

  public void addPasscodeOn() {
    addPasscodeStatus(STATUS_ENABLED);
  }

  /**
   * Parses the final entry back, sets LastEntry and replaces it in place; on an empty list get(-1)
   * throws IndexOutOfBoundsException, which complete avoids.
   */
  public void markLastEntry() {
    int idx = entries.size() - 1;
    final KeyValueStore conf = new KeyValueStore(entries.get(idx));
    conf.putBoolean("LastEntry", true);
    entries.set(idx, conf.toString());
  }

  /**
   * Finishes the message: its last entry, when it has one, is marked as the last.
   */
  public void complete() {
    if (!entries.isEmpty()) {
      markLastEntry();
    }
  }

  @Override
  protected boolean readBody(SerialBuffer v) throws IOException {
    // Only the ID key of the first string is kept, and entries from any earlier read are
    // discarded.
    id = new KeyValueStore(v.readString()).getString("ID");
    entries.clear();
    while (v.remaining() > 0) {
      final String s = v.readString();
      entries.add(s);
    }
    return true;
  }

  @Override
  protected boolean writeBody(SerialBuffer v) throws IOException {
    final KeyValueStore id = new KeyValueStore();
    // On writing, the id is wrapped as the "ID" key, where readBody looks for it.
    id.putString("ID", this.id);
    v.writeString(id.toString());
    // Entries are written into a separate buffer, which is rewound and then copied in whole after
    // the ID string.
    final SerialBuffer b = new SerialBuffer();
    for (String s : entries) {
      b.writeString(s);
    }
    b.rewind();
    v.writeBufferCopy(b);
    return true;
  }

  @Override
  public String toString() {
    return "[pack]CommInstallStatusMsg{" +
        "packages=" + entries +
        '}';
  }

  /**
   * Builds a type-26 message carrying the given id.
   */
  @SuppressWarnings("ParameterHidesMemberVariable")
  @Inject
  public InstallStatusMsg(String id) {
    this(26);
    this.id = id;
  }
}
