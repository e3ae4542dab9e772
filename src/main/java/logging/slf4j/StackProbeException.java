package logging.slf4j;

/**
 * A "throwable" that exists solely to access the current stack trace.
 */
class StackProbeException extends Exception {

	
}
