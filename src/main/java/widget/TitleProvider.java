/*
 * Supplies a title as a CharSequence through its one method.
 */
package widget;

public interface TitleProvider {
    CharSequence getTitle();
}
