/*
 * Turns a usage diff into a binary upload buffer and a readable log. AppUsageMapper maps the diff
 * to per-package stats; each package becomes one record (time, tx, rx, network type code, type
 * name, package) appended to a SerialBuffer. The same entries are written as text lines to
 * trafficlogs.txt in the logs directory. Each record gets a timestamp different from the one
 * before it, kept in lastCollectedTime. After writing, a log over 512 MB is renamed to
 * trafficlogs1.txt.
 */
package app.datausage;

import com.google.inject.Inject;

import app.schedule.SystemClock2;

import app.telemetry.RecordWriter;

import app.util2.FileUtils2;

import app.storage2.PathProvider;

import app.serial.SerialBuffer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import appusage.AppUsageMapper;

import data.usage.NetworkType;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrafficLogCollector {

    private static final Logger LOG = LoggerFactory.getLogger(TrafficLogCollector.class);
    /**
     * 512 × 1024 × 1024 = 536,870,912 bytes, which still fits in an int.
     */
    private static final int MAX_LOG_SIZE_BYTES = 512 * 1024 * 1024; //512 MB
    private final SystemClock2 clock;
    private final AppUsageMapper usageSource;
    private final File logFile;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM hh:mm aaa");
    /**
     * The timestamp of the last record written. nextTimestamp waits until the clock differs from
     * it, so two records in a row never share a time.
     */
    private long lastCollectedTime;

    @Inject
    public TrafficLogCollector(final SystemClock2 clock, final AppUsageMapper usageSource, final PathProvider pathProvider) {
        this.clock = clock;
        this.usageSource = usageSource;
        // The directory string is joined without a separator, so it must already end with one for
        // the file to sit inside that directory.
        this.logFile = new File(pathProvider.getLogsDirectory() + "trafficlogs.txt");
    }

    private SerialBuffer collectPackageUsage(final String pkgName,
                                             final TrafficStats2 stats,
                                             final NetworkType networkType) throws IOException {

        final SerialBuffer buffer = new SerialBuffer();
        final long time = nextTimestamp();
        final long rx = stats.getRxBytes();
        final long tx = stats.getTxBytes();
        // The timestamp must come from nextTimestamp before lastCollectedTime is updated, or the
        // next record's wait would compare against a stale value.
        writeRecord(buffer, time, rx, tx, networkType, pkgName);
        LOG.debug("collected [{}] rx[{}] tx[{}] time[{}]", pkgName, rx, tx, time);
        lastCollectedTime = time;
        return buffer;
    }

    /**
     * The field order is a wire format: time, then tx before rx, then the numeric type code, the
     * type name and the package name. A reader must take them in exactly this order.
     */
    private static void writeRecord(final SerialBuffer buffer,
                                    final long time,
                                    final long rxBytes,
                                    final long txBytes,
                                    NetworkType type,
                                    String pkgName) throws IOException {
        final String networkType = type.name();
        LOG.debug("The network type that we are serializing to the server is [{}]", networkType);
        RecordWriter.writeTime(time, buffer);
        buffer.writeLong(txBytes);
        buffer.writeLong(rxBytes);
        buffer.writeCount(type.toDsValue());
        buffer.writeString(networkType);
        buffer.writeString(pkgName);
    }

    protected void writeLogLines(final List<String> lines) throws IOException {
        FileUtils2.printLines(lines, logFile);
    }

    /**
     * Yields and rereads the clock while it still equals the previous record's time. It only
     * guarantees a value different from that one, and loops for as long as the clock does not
     * move.
     */
    protected long nextTimestamp() {
        long time;
        do {
            time = clock.now();
            if (time == lastCollectedTime) {
                Thread.yield();
            }
        } while (lastCollectedTime == time);
        return time;
    }

    public SerialBuffer collectAndSerialize(UsageCollector diffStats, NetworkType type) throws IOException {
        LOG.debug("Type: {}", type);
        final SerialBuffer buffer = new SerialBuffer();

        final Map<String, TrafficStats2> LatestDiffUsageStatsMap = usageSource.collectUsage(diffStats);
        // The header line is written only when there is usage to report; the per-package lines are
        // written afterwards either way.
        if(!LatestDiffUsageStatsMap.isEmpty()) {
            writeLogLines(Arrays.asList(dateFormat.format(System.currentTimeMillis()) + " Cellular data recorded, Starting serialization now"));
        }
        final List<String> lines = new ArrayList<>();
        int count = 0;
        for (Map.Entry<String, TrafficStats2> entry : LatestDiffUsageStatsMap.entrySet()) {
            LOG.info("Package name: {}, Value: {}", entry.getKey(), entry.getValue());
            lines.add("Package name: " + entry.getKey() + ", Value: " + entry.getValue());
            buffer.appendBuffer(collectPackageUsage(entry.getKey(), entry.getValue(), type));
            count++;
        }
        writeLogLines(lines);

        // The size is checked after this call's lines are written. Because logFile keeps its path,
        // later writes start a fresh trafficlogs.txt.
        if(logFile.length() > MAX_LOG_SIZE_BYTES){
            boolean renamed = logFile.renameTo(new File(logFile.getParentFile(), "trafficlogs1.txt"));
            LOG.info("traffic logs file renamed {}", renamed);
        }

        // count equals the number of mapped packages and so matches the number of records in the
        // returned buffer.
        LOG.info("{} records have been collected", count);
        return buffer;
    }
}
