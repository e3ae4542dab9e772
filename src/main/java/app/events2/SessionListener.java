/*
 * Callbacks for a running session, each event addressed by a uuid and ConfigurationItemType: start
 * and stop, progress, log and notify messages, and failure reports. It also covers pause, resume,
 * clearing, a pending action and access to the EnrollmentEnvironment storage.
 */
package app.events2;

import com.google.common.base.Optional;

import app.enrollment4.ConfigurationItemType;

public interface SessionListener {

	void sendEvent(String uuid, ConfigurationItemType eventType, FailureType exception, String errorMessage);

	EnrollmentEnvironment getStorage();

	void setPendingAction(Optional<FailureType> actionType);

	void startSession(String uuid, ConfigurationItemType type);

	void stopSession(String uuid, ConfigurationItemType type);

	void logMessage(String uuid, ConfigurationItemType eventType, String uri);

	void notifyEvent(String uuid, ConfigurationItemType eventType);

	void clearAll();

	void updateProgress(String uuid, ConfigurationItemType eventType, Progress progress);

	void pause();

	void resume();
}
