/*
 * Holds a geofence state's in time, out time and fences. Equality, hash and text form are all
 * based on these three fields. GeofenceStatesScheduler.resumeSchedules reads the in and out times
 * as seconds for the ACTIVE and INACTIVE intervals.
 */
package alerts;

import geofence.Fence;

import java.util.List;
import java.util.Objects;

public final class GeofenceStateData {
  private final long inTime;
  private final long outTime;
  private final List<Fence> fences;

  public GeofenceStateData(long inTime, long outTime, List<? extends Fence> fences) {
    this.inTime = inTime;
    this.outTime = outTime;
    // The caller's list is stored as given, not copied, so later changes to it show through. The
    // cast only narrows the declared element type.
    this.fences = (List<Fence>) fences;
  }

  public final long getInTime() {
    return this.inTime;
  }

  public final long getOutTime() {
    return this.outTime;
  }

  public final List<Fence> getFences() {
    return this.fences;
  }

  public final GeofenceStateData copy(long inTime, long outTime, List<? extends Fence> fences) {
    return new GeofenceStateData(inTime, outTime, fences);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof GeofenceStateData)) {
      return false;
    }
    GeofenceStateData other = (GeofenceStateData) object;
    if (this.inTime != other.inTime) {
      return false;
    }
    if (this.outTime != other.outTime) {
      return false;
    }
    return Objects.equals(this.fences, other.fences);
  }

  /**
   * Returns the same field as getFences; the Value getters below likewise mirror getInTime and
   * getOutTime.
   */
  public final List<Fence> getFenceList() {
    return this.fences;
  }

  public final long getInTimeValue() {
    return this.inTime;
  }

  public final long getOutTimeValue() {
    return this.outTime;
  }

  @Override
  public int hashCode() {
    // Needs fences to be non-null, whereas equals accepts null through Objects.equals.
    return (Long.hashCode(this.inTime) * 31 + Long.hashCode(this.outTime)) * 31 + this.fences.hashCode();
  }

  @Override
  public String toString() {
    return "GeofenceStateData(inTime=" + this.inTime + ", outTime=" + this.outTime + ", fences=" + this.fences + ")";
  }
}
