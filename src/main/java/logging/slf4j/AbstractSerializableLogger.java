package logging.slf4j;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common state and behavior between all {@link EnhancedLogger} instances.
 */
abstract class AbstractSerializableLogger implements Logger, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The display name.
	 */
	protected String name;
	
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Ensures that on deserialization, all {@link AbstractSerializableLogger}
	 * instances are resolved to the {@link Logger} instance based on the
	 * value of their {@link #getName() name} attribute.
	 * 
	 * @return the corresponding SLF4J Logger instance
	 * @throws ObjectStreamException thrown if deserialization fails
	 */
	protected Object readResolve() throws ObjectStreamException {
		// The deserialized object is discarded in favour of the logger that LoggerFactory
		// currently returns for this name. That logger has fresh transient state and the current
		// factory.
		return LoggerFactory.getLogger(getName());
	}
}
