package app.uri;

/**
 * A URI value that a {@link TypedStore} holds and the URI factories hand out ({@link UriValue}).
 */
public interface AccountListener {
}
