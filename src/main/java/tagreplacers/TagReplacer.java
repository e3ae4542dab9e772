package tagreplacers;

/**
 * Replaces one kind of tag (such as %ssid% or %MCCustomData:key%) in the kiosk's HTML template.
 */
public interface TagReplacer {
    String replace(String html);
}
