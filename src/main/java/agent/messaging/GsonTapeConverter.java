/*
 * Converts queue entries to and from JSON with one shared Gson instance. It uses the Type given at
 * construction, so entries are read back as that type.
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class GsonTapeConverter<T> implements ObjectQueue.Converter<T> {
    /**
     * Static, transient and volatile fields are left out of the JSON, and null fields are written
     * explicitly rather than omitted.
     */
    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
            .serializeNulls().create();

    private final Type type;

    public GsonTapeConverter(Type type) {
        this.type = type;
    }

    @Override
    public void toStream(T message , OutputStream outputStream) throws IOException {
        // Closing the writer flushes the buffered JSON into outputStream and also closes that
        // stream.
        try (OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
            gson.toJson(message, type, new JsonWriter(writer));
        }
    }

    @Override
    public T from( byte[] bytes ) throws IOException {
        // Decodes the bytes as UTF-8 and parses them as the stored Type.
        try (InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8)) {
            JsonReader jsonReader = new JsonReader(reader);
            return gson.fromJson(jsonReader, type);
        }
    }
}
