/*
 * Tracks, per collaboration, the create timestamp of the newest text message the user has read, in
 * a TimestampStore loaded once from preferences and written back whole after each change. isRead
 * and markRead compare against that mark. markMessagesSeen moves the mark to the newest message
 * the session holds. hasUnseenMessages and countUnread check message timestamps and creators
 * against the mark, and a successful GetMyCollaborationsEvent on the bus prunes the marks and
 * saves them.
 */
package net.dalnovan.iws.app;

import java.util.List;

import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.iws.events.TextMessageSeenEvent;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.preferences.TimestampStore;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class CollaborationReadTracker {

  private final PreferenceStore preferences;
  private final ApplicationContext session;
  private final EventBus eventBus;
  private final TimestampStore readState;

  public CollaborationReadTracker(ApplicationContext session, PreferenceStore preferences, EventBus eventBus) {
    this.session = session;
    this.session.register(this);
    this.preferences = preferences;
    this.eventBus = eventBus;
    this.readState = this.preferences.getTimestamps();
  }

  /**
   * True when the stored mark is at or past the given time; with a mark of 100, a timestamp of 100
   * is read and 101 is not.
   */
  public final boolean isRead(String collabUuid, long timestamp) {
    long ts = readState.getTimestamp(collabUuid);
    if (ts >= timestamp) {
      return true;
    }
    return false;
  }

  public final void markRead(String collabUuid, long timestamp) {
    long ts = readState.getTimestamp(collabUuid);
    // The mark only moves forward, so an older or equal timestamp changes nothing and posts no
    // event.
    if (ts < timestamp) {
      readState.setTimestamp(collabUuid, timestamp);
      preferences.setTimestamps(readState);
      eventBus.post(new TextMessageSeenEvent(collabUuid));
    }
  }

  public final void markMessagesSeen(String collabUuid) {
    List<Datagram> messages = session.getClientSession().getCollaborationsManager().getTextMessages(collabUuid);

    if (messages.size() > 0) {
      // The last entry in the list is taken as the newest message.
      Datagram datagram = messages.get(messages.size() - 1);
      markRead(collabUuid, datagram.getCreateTimestamp());
    }

    // Posted whether or not the mark moved. When it did move, markRead has already posted one
    // as well.
    eventBus.post(new TextMessageSeenEvent(collabUuid));
  }

  public final boolean hasUnseenMessages(String collabUuid) {
    List<Datagram> messages = session.getClientSession().getCollaborationsManager().getTextMessages(collabUuid);

    if (messages.size() <= 0) {
      return false;
    }

    long lastRead = readState.getTimestamp(collabUuid);
    Datagram entry;
    // Scans from the end and stops at the first message at or before the mark, so only later
    // messages are checked; one such message from anyone but the world UUID is enough.
    for (int ix = messages.size() - 1; ix >= 0; ix--) {
      entry = messages.get(ix);
      if (entry.getCreateTimestamp() <= lastRead) {
        break;
      }

      if (!StringUtils.equals(entry.getCreatorUuid(), session.getWorldUuid2())) {
        return true;
      }
    }
    return false;
  }

  public final int countUnread(String collabUuid) {
    List<Datagram> messages = session.getClientSession().getCollaborationsManager().getTextMessages(collabUuid);

    long lastRead = readState.getTimestamp(collabUuid);
    int count = 0;
    if (messages.size() > 0) {
      // With no mark stored yet every message counts, the user's own included; otherwise only
      // later messages from others count.
      if (lastRead <= 0) {
        count = messages.size();
      } else {
        for (Datagram entry : messages) {
          if (entry.getCreateTimestamp() > lastRead && !StringUtils.equals(entry.getCreatorUuid(), session.getWorldUuid2())) {
            count++;
          }
        }
      }
    }
    return count;
  }

  @Subscribe
  public final void onGetMyCollaborations(GetMyCollaborationsEvent event) {
    // A failed fetch leaves the stored marks untouched.
    if (event.hasError()) {
      return;
    }

    readState.pruneCollaborations(event.getCollaborations());
    preferences.setTimestamps(readState);
  }
}
