package app.ota2;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The properties of an OTA package's build.prop (written: OtaUpdater reads the update's
 * ro.build.date.utc from a downloaded copy or a local file).
 */
public class BuildPropParser {
    private final Properties properties = new Properties();

    public BuildPropParser(ByteArrayOutputStream content, Context context) throws IOException {
        load(new ByteArrayInputStream(content.toByteArray()));
    }

    public BuildPropParser(File file, Context context) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            load(in);
        }
    }

    private void load(InputStream in) throws IOException {
        properties.load(in);
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
