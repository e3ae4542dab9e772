/*
 * Keeps installation sessions in insertion order in a plain list and finds them by id, package
 * file name or package name through a linear search with a predicate. Each lookup returns the
 * first matching session or null, so when two sessions share a key the earlier one wins. Listener
 * counts are summed from the sessions themselves.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the list of installation sessions.
 */
class ApplicationInstallationSessionRegistry {

  /**
   * add does not check for an existing session, so duplicates are allowed.
   */
  private final List<InstallationSession> installationSessions = new ArrayList<>();

  private InstallationSession getSession(final SessionComparator comparator) {
    for (final InstallationSession session : installationSessions) {
      if (comparator.comparator(session)) {
        return session;
      }
    }

    return null;
  }

  void add(final InstallationSession installationSession) {
    installationSessions.add(installationSession);
  }

  /**
   * Returns the live list, so a caller's changes act on the registry directly.
   */
  List<InstallationSession> getInstallationSessions() {
    return installationSessions;
  }

  /**
   * A package with no session counts as 0 listeners.
   */
  int getListenerCountForPackage(final String applicationPackage) {
    final InstallationSession session = getSessionByPackageName(applicationPackage);

    if (session == null) {
      return 0;
    }

    return session.getListenerCount();
  }

  int getNumberOfListenersForAllSession() {
    int listenerCount = 0;

    for (final InstallationSession installationSession : installationSessions) {
      listenerCount += installationSession.getListenerCount();
    }

    return listenerCount;
  }

  InstallationSession getSessionById(final int sessionId) {
    return getSession(session -> session.getInstallationSessionId() == sessionId);
  }

  InstallationSession getSessionByPackageFileName(final String packageFileName) {
    return getSession(session -> session.getPackageFileName().equals(packageFileName));
  }

  InstallationSession getSessionByPackageName(final String packageName) {
    return getSession(session -> session.getPackageName().equals(packageName));
  }

  boolean isEmpty() {
    return installationSessions.isEmpty();
  }

  /**
   * Removes the first entry equal to the given session by its equals method; nothing happens if it
   * is absent.
   */
  void remove(final InstallationSession installationSession) {
    installationSessions.remove(installationSession);
  }

  @Override
  public String toString() {
    return installationSessions.toString();
  }

  /**
   * Predicate used by getSession; each lookup supplies it as a lambda.
   */
  private interface SessionComparator {
    boolean comparator(InstallationSession session);
  }

}
