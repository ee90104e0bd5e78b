/*
 * Describes an available update through a candidate list, an optional deadline, a channel and a
 * dialog flag. The deadline checks compare against System.currentTimeMillis, so the deadline is in
 * epoch milliseconds. Those checks can give different answers for the same instance as time
 * passes.
 */
package net.dalnovan.iws.events;

import java.util.List;

import net.dalnovan.client.update.UpdateCandidate;
import net.dalnovan.client.update.UpdateChannel;

public class UpdateAvailableEvent {

  private final List<UpdateCandidate> candidates;
  private final Long deadline;
  /**
   * Whether the update dialog is to be shown for this result.
   */
  private final boolean mandatory;
  private final UpdateChannel channel;

  public UpdateAvailableEvent(List<UpdateCandidate> candidates,
                              Long deadline, UpdateChannel channel, boolean mandatory) {
    this.candidates = candidates;
    this.deadline = deadline;
    this.mandatory = mandatory;
    this.channel = channel;
  }

  public final List<UpdateCandidate> getCandidates() {
    return candidates;
  }

  /**
   * Returns true only after a non-null deadline has passed. With a deadline of 1000 and a current
   * time of 1500, this returns true and isExpiring returns false.
   */
  public final boolean isMandatory() {
    if (deadline != null && System.currentTimeMillis() > deadline) {
      return true;
    }
    return false;
  }

  public final boolean isExpiring() {
    // Returns true only before a non-null deadline. With no deadline, or at the exact millisecond
    // of the deadline, both this and isMandatory return false.
    if (deadline != null && System.currentTimeMillis() < deadline) {
      return true;
    }
    return false;
  }

  public final Long getExpiration() {
    return deadline;
  }

  /**
   * Reads the constructor's mandatory argument. isMandatory, by contrast, depends only on the
   * deadline.
   */
  public final boolean shouldShowDialog() {
    return mandatory;
  }

  public final UpdateChannel getChannel() {
    return channel;
  }
}
