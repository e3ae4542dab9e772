package serialization;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import xml.Element;
import xml.ElementOrder;
import xml.RootElement;

/**
 * The web services' XML payloads (written from the callers of {@link SerializerContract}): an
 * object is the element its class's {@link RootElement} names, in its namespace; each field marked
 * {@link Element} (the superclass's first, then in {@link ElementOrder}, else as declared) is a
 * child element of that name: text for strings, numbers, booleans and enums (an enum's wire text
 * is its {@code value()}), child elements for nested types, one element per entry for a list. A
 * null field is left out. Reading matches child elements to fields by their local names and skips
 * unknown ones.
 */
public class XmlPayloadSerializer implements SerializerContract {
    private static final String ENCODING = "UTF-8";

    @Override
    public byte[] serialize(final Object payload) throws SerializerException {
        if (payload == null) {
            throw new SerializerException("Nothing to serialize");
        }
        final RootElement root = rootElement(payload.getClass());
        if (root == null) {
            throw new SerializerException(payload.getClass().getName() + " has no root element");
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, ENCODING);
            xml.startDocument(ENCODING, null);
            final String namespace = root.namespace().isEmpty() ? null : root.namespace();
            if (namespace != null) {
                xml.setPrefix("", namespace);
            }
            writeObject(xml, namespace, root.name(), payload);
            xml.endDocument();
            xml.flush();
            return out.toByteArray();
        } catch (IOException | IllegalAccessException | RuntimeException e) {
            throw new SerializerException("Cannot serialize " + payload.getClass().getName(), e);
        }
    }

    @Override
    public <T> T deserialize(final Class<T> type, final byte[] bytes) throws SerializerException {
        if (bytes == null || bytes.length == 0) {
            throw new SerializerException("No " + type.getSimpleName() + " to read");
        }
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(bytes), null);
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new SerializerException("No element in the " + type.getSimpleName() + " payload");
                }
            }
            return type.cast(readObject(parser, type));
        } catch (XmlPullParserException | IOException | ReflectiveOperationException | RuntimeException e) {
            throw new SerializerException("Cannot read " + type.getSimpleName(), e);
        }
    }

    private static RootElement rootElement(Class<?> type) {
        for (; type != null; type = type.getSuperclass()) {
            final RootElement root = type.getAnnotation(RootElement.class);
            if (root != null) {
                return root;
            }
        }
        return null;
    }

    private static List<Field> elementFields(final Class<?> type) {
        final List<Field> fields = new ArrayList<>();
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            fields.addAll(elementFields(type.getSuperclass()));
        }
        final List<Field> own = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.getAnnotation(Element.class) != null && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                own.add(field);
            }
        }
        // A stable sort keeps the declaration order of fields without an order.
        own.sort(Comparator.comparingInt(field -> {
            final ElementOrder order = field.getAnnotation(ElementOrder.class);
            return order == null ? Integer.MAX_VALUE : order.value();
        }));
        fields.addAll(own);
        return fields;
    }

    private static void writeObject(final XmlSerializer xml, final String namespace, final String name,
                                    final Object value) throws IOException, IllegalAccessException {
        xml.startTag(namespace, name);
        if (isSimple(value.getClass())) {
            xml.text(toText(value));
        } else {
            for (Field field : elementFields(value.getClass())) {
                final Object fieldValue = field.get(value);
                if (fieldValue == null) {
                    continue;
                }
                final String childName = field.getAnnotation(Element.class).name();
                if (fieldValue instanceof List) {
                    for (Object entry : (List<?>) fieldValue) {
                        if (entry != null) {
                            writeObject(xml, namespace, childName, entry);
                        }
                    }
                } else {
                    writeObject(xml, namespace, childName, fieldValue);
                }
            }
        }
        xml.endTag(namespace, name);
    }

    private static boolean isSimple(final Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class || type.isEnum();
    }

    private static String toText(final Object value) {
        if (value instanceof Enum) {
            try {
                final Method wireValue = value.getClass().getMethod("value");
                return String.valueOf(wireValue.invoke(value));
            } catch (ReflectiveOperationException e) {
                return ((Enum<?>) value).name();
            }
        }
        return String.valueOf(value);
    }

    private static Object readObject(final XmlPullParser parser, final Class<?> type)
            throws XmlPullParserException, IOException, ReflectiveOperationException {
        if (isSimple(type)) {
            return fromText(type, readText(parser));
        }
        final Object target = type.getDeclaredConstructor().newInstance();
        final List<Field> fields = elementFields(type);
        final int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final Field field = fieldNamed(fields, parser.getName());
            if (field == null) {
                skip(parser);
                continue;
            }
            if (List.class.isAssignableFrom(field.getType())) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) field.get(target);
                if (list == null) {
                    list = new ArrayList<>();
                    field.set(target, list);
                }
                list.add(readObject(parser, listEntryType(field)));
            } else {
                field.set(target, readObject(parser, field.getType()));
            }
        }
        return target;
    }

    private static Field fieldNamed(final List<Field> fields, final String name) {
        for (Field field : fields) {
            if (field.getAnnotation(Element.class).name().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static Class<?> listEntryType(final Field field) {
        final Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            final Type entry = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (entry instanceof Class) {
                return (Class<?>) entry;
            }
        }
        return String.class;
    }

    private static String readText(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final StringBuilder text = new StringBuilder();
        final int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim();
    }

    private static void skip(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return;
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromText(final Class<?> type, final String text) throws ReflectiveOperationException {
        if (type == String.class) {
            return text;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        }
        if (type.isEnum()) {
            try {
                return type.getMethod("fromValue", String.class).invoke(null, text);
            } catch (NoSuchMethodException e) {
                return Enum.valueOf((Class<Enum>) type, text);
            }
        }
        throw new IllegalArgumentException("Unsupported element type " + type.getName());
    }
}
