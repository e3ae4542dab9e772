/*
 * Writes features.txt into the log folder. The file holds a creation timestamp, the SystemFeatures
 * report and the device API configuration, in that order, each section closed by "--". clear
 * deletes the file, and getFileNames reports its fixed name.
 */
package app.catalog.detection;

import app.policy.AgentConfiguration;
import app.policy.ApiConfiguration;
import app.storage2.PathProvider;
import app.util2.DateUtils2;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeaturesCollector extends LogCollector {
    public static final String featuresFileName = "features.txt";

    private static final Logger logger = LoggerFactory.getLogger(FeaturesCollector.class);

    private final PathProvider environment;
    private final SystemFeatures features;
    private final AgentConfiguration deviceApi;

    @Inject
    public FeaturesCollector(PathProvider environment, SystemFeatures features, AgentConfiguration deviceApi) {
        this.environment = environment;
        this.features = features;
        this.deviceApi = deviceApi;
    }

    private void writeDeviceApi(FileWriter writer) throws IOException {
        ApiConfiguration deviceApi = this.deviceApi.getApiConfiguration();
        // This section ends its lines with "\n", while the other sections use "\r\n", so the file
        // has mixed line endings.
        writer.append("Device API(s): \n");
        writer.append(deviceApi.toString());
        writer.append("--\n");
    }

    private void writeFeatures(FileWriter writer) throws IOException {
        writer.append("Supported features:\r\n\r\n");
        writer.append(features.getReport());
        writer.append("--\r\n");
    }


    @Override
    public void clear() {
        // The result of delete is ignored, so a missing or undeletable file is not reported.
        new File(getLogDir(environment), featuresFileName).delete();
    }

    @Override
    public void collect() {
        // Declared outside the try so that the finally block can still reach it.
        FileWriter writer = null;

        try {
            // The path is built by joining strings, so it relies on getLogDir returning a value
            // that ends with a separator. clear builds the same file with new File(dir, name).
            writer = new FileWriter(getLogDir(environment) + featuresFileName);
            writer.append("Creation time: ").append(DateUtils2.getCurrentTimestamp()).append("\r\n\r\n");

            writeFeatures(writer);
            writeDeviceApi(writer);
            writer.flush();
        } catch (IOException e) {
            // Any write failure stops the rest of the sections. The file may be left partly
            // written.
            logger.error("Exception in debug [{}]", featuresFileName, e);
        } finally {
            // Runs on both the success and the failure path, so the writer is always closed.
            StreamUtils.closeQuietly(writer);
        }
    }

    @Override
    public String getName2() {
        return "System";
    }

    @Override
    public List<String> getFileNames() {
        return Collections.singletonList(featuresFileName);
    }
}
