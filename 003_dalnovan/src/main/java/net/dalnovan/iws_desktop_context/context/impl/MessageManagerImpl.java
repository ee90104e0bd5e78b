/*
 * Tracks one incident's unseen text messages and whether its message view is expanded, and turns
 * each change into events on the shared event bus. Inbound messages go into a concurrent set, may
 * play a sound, and raise a TextMessageEvent followed by a TextMessageSeenEvent. Marking messages
 * seen or clearing them removes them from the set and raises the seen event again, so listeners
 * can re-read unseenMessageCount. Sending and fetching messages go through the IncidentInstance,
 * and an IncidentException is logged rather than passed on.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.commons.IncidentInstance;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.session.IncidentException;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageExpandEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageFindEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageSeenEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayer;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayerFactory;
import net.dalnovan.iws_desktop_context.context.MessageManager;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.SoundFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is necessary to coordinate information about message events.  As messages are a Incident
 * specific feature it made sense to create one instance of a message manager per IncidentInstance
 *
 */
class MessageManagerImpl implements MessageManager {
    private static final Log LOGGER = LogFactory.getLog(MessageManagerImpl.class);

    /**
     * A concurrent key set lets messages be added and removed from different threads. Because it
     * is a set, a message equal to one already held is counted once.
     */
    private final Set<TextMessage> mNewMessages;
    private Incident mIncident;
    private RuntimeManager mRuntimeManager;
    private EventHandler mEventHandler; //context wide event bus referenece
    private IncidentInstance mIncidentInstance; //useful for sending messages
    /**
     * Only expandMessage and collapseMessage change this flag. shutdown sends a collapsed event
     * without changing it.
     */
    private boolean mIsExpanded;

    /**
     * Used to initialize the MessageManagerImpl.
     *
     * @param eventHandler context wide events bus
     * @param incident incident for this message manager
     * @param incidentInstance incident instance that acts on behalf of an Incident
     * @param runtimeManager context wide RuntimeManager
     */
    MessageManagerImpl(EventHandler eventHandler,
                       Incident incident,
                       IncidentInstance incidentInstance,
                       RuntimeManager runtimeManager) {
        mIncident = incident;
        mEventHandler = eventHandler;
        mRuntimeManager = runtimeManager;
        mIncidentInstance = incidentInstance;
        mNewMessages = ConcurrentHashMap.newKeySet();
    }

    /**
     * The simple action of publishing that this manager has been shutdown.
     */
    void shutdown() {
        LOGGER.debug("Shutting down MessageManager");
        //tell anyone listening for our expand state that we're not expanded
        mEventHandler.sendEvent(new TextMessageExpandEvent(mIncident.getIncidentNetId(), false));
    }

    /**
     * Simple helper for sending TextMessage to the server, this ends up being posted.
     *
     * @param message a non empty non null String for the message
     */
    @Override
    public void sendTextMessage(String message) {
        try {
            // A message is published only if the IncidentInstance returns it. On IncidentException
            // nothing is sent on the bus and the caller is not told.
            TextMessage textMessage = mIncidentInstance.sendTextMessage(message);
            mEventHandler.sendEvent(new TextMessageEvent(textMessage));
        } catch (IncidentException e) {
            LOGGER.error("Unable to send text message", e);
        }
    }

    /**
     * Processes an inbound text messages.
     *
     * @param textMessage a non-null TextMessage
     */
    @Override
    public void onNewTextMessage(TextMessage textMessage) {
        // Added before the events are sent, so listeners that query unseenMessageCount see the new
        // total.
        mNewMessages.add(textMessage);
        // The sound is skipped for a local EPSW runtime, but the message is still counted and
        // published.
        if (!mRuntimeManager.isLocalEpswRuntime()) {
            //play the new message sound unless running as a local EPSW runtime
            SoundPlayer player = SoundPlayerFactory.create();
            player.startPlaying(mRuntimeManager.getSoundFile(SoundFile.AUDIO_NEW_MSG), false);
        }
        //tells the message area that there is a new message to display
        mEventHandler.sendEvent(new TextMessageEvent(textMessage));
        //publish that there are new unseen messages.
        mEventHandler.sendEvent(new TextMessageSeenEvent(mIncident));
    }

    /**
     * Clears the backlog of new messages.  This is useful when the user wants to mark
     * everything as read.
     */
    @Override
    public void clearUnseenMessages() {
        // The seen event is sent even when the set was already empty.
        mNewMessages.clear();
        mEventHandler.sendEvent(new TextMessageSeenEvent(mIncident));
    }

    /**
     * Marks a message as seen.  Since we use a hash based set
     * the only requirement for a TextMessage is correctly implementing equals and hash code and
     * then this TextMessage has to match a object in our set.
     *
     * @param textMessage TextMessage to no longer count in our mNewMessages set.
     */
    @Override
    public void messageIsSeen(TextMessage textMessage) {
        // Removing a message that is not in the set changes nothing but still sends the seen
        // event.
        mNewMessages.remove(textMessage);
        mEventHandler.sendEvent(new TextMessageSeenEvent(mIncident));
    }

    /**
     * Returns the count of unseen messages, via the mNewMessages set size.
     *
     * @return int with a minimum of 0
     */
    @Override
    public int unseenMessageCount() {
        return mNewMessages.size();
    }

    @Override
    public Set<TextMessage> getUnseenMessages() {
        // Returns the live set, not a copy. Callers see later additions and removals, and any
        // change they make alters the count.
        return mNewMessages;
    }

    @Override
    public void expandMessage() {
        mIsExpanded = true;
        mEventHandler.sendEvent(new TextMessageExpandEvent(mIncident.getIncidentNetId(), true));
    }

    @Override
    public void collapseMessage() {
        mIsExpanded = false;
        mEventHandler.sendEvent(new TextMessageExpandEvent(mIncident.getIncidentNetId(), false));
    }

    @Override
    public boolean isExpanded() {
        return mIsExpanded;
    }

    @Override
    public List<TextMessage> getTextMessages() {
        // Stays an empty list when fetching throws, so callers never get null from this method.
        List<TextMessage> textMessages = new ArrayList<>();
        try {
            textMessages = mIncidentInstance.getTextMessages();
        } catch (IncidentException e) {
            LOGGER.error("Unable to get text messages", e);
        }
        return textMessages;
    }

    @Override
    public void findMessage() {
        // Only sends the event; no state in this manager changes.
        mEventHandler.sendEvent(new TextMessageFindEvent(mIncident.getIncidentNetId()));
    }
}
