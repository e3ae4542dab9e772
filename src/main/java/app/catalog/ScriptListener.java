/*
 * Callback pair for the start and the end of some work, with no arguments and no results.
 */
package app.catalog;

public interface ScriptListener {

    void onStarted();

    void onFinished();

}
