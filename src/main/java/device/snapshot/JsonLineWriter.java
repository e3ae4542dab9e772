/*
 * Pretty-prints a Gson JsonElement and passes the text to a LineConsumer one line at a time, so
 * callers can emit multi-line JSON through a line-based writer.
 */
package device.snapshot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonElement;

public class JsonLineWriter {
    private static final Logger LOG = LoggerFactory.getLogger(JsonLineWriter.class);

    public void writeJsonLines(LineConsumer consumer, JsonElement info) {
        com.google.gson.GsonBuilder serializer = new com.google.gson.GsonBuilder().setPrettyPrinting();
        // Reading the printed string back through a BufferedReader splits it at line breaks; an
        // IOException is logged and ends delivery of any remaining lines.
        try (BufferedReader bufferedReader = new BufferedReader(new StringReader(serializer.create().toJson(info)))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                consumer.writeLine(line);
            }
        } catch (IOException e) {
            LOG.error("Problem with reading JSON", e);
        }
    }

    public interface LineConsumer {
        void writeLine(String value);
    }
}
