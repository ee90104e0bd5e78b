/*
 * Immutable update status and forced flag with value equality over status, index and forced, so
 * equal events collapse together in hash-based collections.
 */
package net.dalnovan.iws.events;

import java.util.Objects;

import net.dalnovan.client.update.Status;

public class UpdateStatusEvent {

  private final Status status;
  private final int index;
  private final boolean forced;

  /**
   * The only constructor callers can reach; it delegates to the private constructor with an index
   * of -1.
   */
  public UpdateStatusEvent(Status status, boolean forced) {
    this(status, -1, forced);
  }

  private UpdateStatusEvent(Status status, int index, boolean forced) {
    this.status = status;
    this.index = -1;
    this.forced = forced;
  }

  public final Status getStatus() {
    return status;
  }

  public final boolean isForced() {
    return forced;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UpdateStatusEvent that = (UpdateStatusEvent) o;
    // Compares status by reference, so statuses match only when both refer to one shared instance,
    // such as an enum constant. hashCode hashes the same three fields.
    return index == that.index && status == that.status && forced == that.forced;
  }

  @Override
  public int hashCode() {
    return Objects.hash(status, index, forced);
  }
}
