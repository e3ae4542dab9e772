/*
 * Callback contract an action reports through: start, progress, messages, warnings, and a success,
 * error or cancel outcome.
 */
package app.events2;

public interface ActionListener {


	void onSuccess();

	void onError(FailureType exception, String errorMessage);

	void onCancel();

	boolean isActive();

	void onProgress(Progress progress);

	void onMessage(String messageUri);

	void onWarning(FailureType warning, String message);

	void onStart();

}
