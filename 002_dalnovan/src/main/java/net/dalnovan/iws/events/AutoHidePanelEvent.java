/*
 * Immutable panel id and enabled flag with value equality, so equal instances can act as map or
 * set keys. getKey is an alias of getPanelId.
 */
package net.dalnovan.iws.events;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AutoHidePanelEvent {
  private final String panelId;
  private final boolean enabled;

  public AutoHidePanelEvent(String panelId, boolean enabled) {
    this.panelId = panelId;
    this.enabled = enabled;
  }

  public final String getPanelId() {
    return panelId;
  }

  public final String getKey() {
    return getPanelId();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AutoHidePanelEvent that = (AutoHidePanelEvent) o;

    // Both fields take part, so two events for the same panel with opposite flags are unequal. A
    // null panel id equals only another null.
    return new EqualsBuilder()
        .append(enabled, that.enabled)
        .append(panelId, that.panelId)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal events always produce equal
    // hashes.
    return new HashCodeBuilder(17, 37).append(panelId).append(enabled).toHashCode();
  }
}
