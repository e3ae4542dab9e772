package serialization;

import com.google.inject.ImplementedBy;

/**
 * Turns the web services' request and response types into the bytes they travel as, and back
 * (written from its callers, the profile web service's client): the types carry their XML names
 * in the {@code xml} annotations; {@link XmlPayloadSerializer} is the implementation.
 */
@ImplementedBy(XmlPayloadSerializer.class)
public interface SerializerContract {
    byte[] serialize(Object payload) throws SerializerException;

    <T> T deserialize(Class<T> type, byte[] bytes) throws SerializerException;
}
