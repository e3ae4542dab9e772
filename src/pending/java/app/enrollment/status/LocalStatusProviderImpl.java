/*
 * Answers service status questions by asking GooglePlayServiceChecker and converting between enums
 * by name.
 */
package app.enrollment.status;

import kotlin.jvm.internal.Intrinsics;

import javax.inject.Inject;

import service.update.ServiceUpdateStatus;

import app.state.EnrollmentState;

import app.playservices.GooglePlayServiceChecker;

public final class LocalStatusProviderImpl implements LocalStatusProvider {
  private final GooglePlayServiceChecker localManager;

  @Override
  public ServiceUpdateStatus getStatus() {
    // Enum.valueOf throws IllegalArgumentException when the checker's status text matches no
    // ServiceUpdateStatus constant.
    return ServiceUpdateStatus.valueOf(this.localManager.getServiceStatus().toString());
  }

  @Override
  public boolean hasStatus(ServiceUpdateStatus status) {
    Intrinsics.checkNotNullParameter(status, "status");
    GooglePlayServiceChecker manager = this.localManager;
    // The same name conversion in the other direction, into EnrollmentState values, with the same
    // exception when no name matches.
    EnrollmentState.EnrollmentStateValues state = EnrollmentState.EnrollmentStateValues.valueOf(status.toString());
    return manager.isServiceStatusAccepted(state);
  }

  @Inject
  public LocalStatusProviderImpl(GooglePlayServiceChecker localManager) {
    Intrinsics.checkNotNullParameter(localManager, "localManager");
    this.localManager = localManager;
  }
}
