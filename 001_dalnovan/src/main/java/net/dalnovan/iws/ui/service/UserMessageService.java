/*
 * Shows modal JavaFX dialogs for backend events that need the user's attention: alerts,
 * disconnects, failed talkgroup and search actions, channel and contact requests, and audio
 * errors. onEvent reads the primary stage once per event and switches on the event type. Each
 * branch builds the matching dialog with that stage as owner, and the show call goes through
 * UiRunner. Some branches check the event first and show nothing when it reports success or a
 * non-matching state. getNotifyTypes names the event types the bus should deliver here, and each
 * has its own case.
 */
package net.dalnovan.iws.ui.service;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.stage.Stage;

import net.dalnovan.commons.DisconnectReason;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.dialogs.DisconnectedDialog;
import net.dalnovan.iws.ui.dialogs.FavoritesFailedDialog;
import net.dalnovan.iws.ui.dialogs.SearchFailedDialog;
import net.dalnovan.iws.ui.dialogs.SelectExternalChannelDialog;
import net.dalnovan.iws.ui.dialogs.TalkgroupMemberFailedDialog;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.dialogs.VideoDeviceUnavailableDialog;
import net.dalnovan.iws.ui.dialogs.tnic.TnicContactListDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FavoritesFailedEvent;
import net.dalnovan.iws_desktop_context.backend.event.RequestExternalChannelEvent;
import net.dalnovan.iws_desktop_context.backend.event.RequestTnicNumberEvent;
import net.dalnovan.iws_desktop_context.backend.event.SearchFailureEvent;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.SipErrorEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupCreationEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupMemberEvent;
import net.dalnovan.iws_desktop_context.backend.event.UserMessageEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoDeviceUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.sip.SipError;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserMessageService implements EventListener {

    private Logger LOGGER = LogManager.getLogger(UserMessageService.class);

    public UserMessageService() {
    }

    @Override
    public void onEvent(Event event) {
        // The stage is read once and captured by every lambda below. If it is null, dialogs get a
        // null owner.
        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        final Stage stage = primaryStageService.getPrimaryStage();
        switch (event.getEventType()) {
            case UserMessageEvent -> {
                LOGGER.debug("Displaying User Message");
                final UserMessageEvent messageEvent = (UserMessageEvent) event;
                UiRunner.run(() -> {
                    TitleMessageDialog userDialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
                    userDialog.textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
                    // The alert title is a localized binding, but the message is the event's text
                    // as given, with no translation.
                    userDialog.textPropertyMessage(messageEvent.getUserMessage().getText());
                    userDialog.show();
                });
            }
            case SessionStatusEvent -> {
                final SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
                // A dialog appears only for a disconnect that carries a reason and whose message
                // is not the exact user-requested text. A logout the user chose themselves
                // therefore stays silent.
                if ((SessionStatusEvent.Status.DISCONNECTED.equals(sessionStatusEvent.getStatus()))
                        && (sessionStatusEvent.getDisconnectReason() != null)
                        && !("User requested disconnection".equals(sessionStatusEvent.getMessage()))) {
                    UiRunner.run(() -> {
                        LOGGER.debug("Displaying Disconnected Dialog");
                        DisconnectReason reason = sessionStatusEvent.getDisconnectReason();
                        StringBinding reasonBinding = getDisconnectReasonBinding(reason);
                        DisconnectedDialog disconnectedDialog = null;
                        // Reasons with a localized text use it. Any other reason falls back to the
                        // raw message carried by the event.
                        if (reasonBinding != null) {
                            disconnectedDialog = new DisconnectedDialog(stage, reasonBinding);
                        } else {
                            disconnectedDialog = new DisconnectedDialog(stage, sessionStatusEvent.getMessage());
                        }
                        disconnectedDialog.show();
                    });
                }
            }
            case TalkgroupCreationEvent -> {
                final TalkgroupCreationEvent talkgroupCreationEvent = (TalkgroupCreationEvent) event;
                // Only failed creations are reported, and the talkgroup name is passed into the
                // localized message as its argument.
                if (!talkgroupCreationEvent.isSuccessful()) {
                    UiRunner.run(() -> {
                        LOGGER.debug("Showing talkgroup creation failed alert for " + talkgroupCreationEvent.getName());
                        TitleMessageDialog alertDialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
                        alertDialog.textPropertyMessage(I18N.createStringBinding("label_failed_to_create_talkgroup", talkgroupCreationEvent.getName()));
                        alertDialog.textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
                        alertDialog.show();
                    });
                }
            }
            case TalkgroupMemberEvent -> {
                final TalkgroupMemberEvent memberEvent = (TalkgroupMemberEvent) event;
                if (!memberEvent.isSuccessfull()) {
                    UiRunner.run(() -> {
                        LOGGER.debug("Showing add/remove talkgroup member failed dialog");
                        TalkgroupMemberFailedDialog alertDialog = new TalkgroupMemberFailedDialog(stage, memberEvent);
                        alertDialog.show();
                    });
                }
            }
            case RequestExternalChannelEvent -> {
                RequestExternalChannelEvent externalChannelEvent = (RequestExternalChannelEvent) event;
                // Unlike the branches above, this dialog is constructed on the calling thread;
                // only show is deferred through UiRunner. The two failure cases and the video case
                // below do the same.
                SelectExternalChannelDialog externalChannelDialog =
                        new SelectExternalChannelDialog(stage, externalChannelEvent);
                UiRunner.run(() -> {
                    LOGGER.debug("Showing request external channel dialog");
                    externalChannelDialog.show();
                });
            }
            case RequestTnicNumberEvent -> {
                RequestTnicNumberEvent reqTnicEvent = (RequestTnicNumberEvent) event;
                UiRunner.run(() -> {
                    // The dialog receives the incident context and endpoint id from the event, so
                    // the chosen contact can be tied back to the request.
                    TnicContactListDialog dialog = new TnicContactListDialog(stage, reqTnicEvent.getIncidentContext(),
                            reqTnicEvent.getEndpointId());
                    dialog.show();
                });

            }
            case FavoritesFailedEvent -> {
                final FavoritesFailedEvent favoritesFailedEvent = (FavoritesFailedEvent) event;
                FavoritesFailedDialog favoritesFailedDialog = new FavoritesFailedDialog(stage, favoritesFailedEvent);
                UiRunner.run(() -> {
                    favoritesFailedDialog.show();
                });
            }
            case SearchFailureEvent -> {
                final SearchFailureEvent searchFailureEvent = (SearchFailureEvent) event;
                SearchFailedDialog searchFailedDialog = new SearchFailedDialog(stage, searchFailureEvent);
                UiRunner.run(() -> {
                    searchFailedDialog.show();
                });
            }
            case VideoDeviceUnavailableEvent -> {
                final VideoDeviceUnavailableEvent videoDeviceUnavailableEvent = (VideoDeviceUnavailableEvent) event;
                VideoDeviceUnavailableDialog unavailableDialog =
                        new VideoDeviceUnavailableDialog(stage, videoDeviceUnavailableEvent.getIncident());
                UiRunner.run(() -> unavailableDialog.show());
            }
            case SipErrorEvent ->
                onSipErrorEvent((SipErrorEvent) event, stage);
            // Reached only for event types that getNotifyTypes did not list, so a warning here
            // means the two lists disagree.
            default ->
                LOGGER.warn("Unhandled event: "+event.getEventType());
        }
    }

    /**
     * The dialog is built for every SIP error but shown only for AUDIO_LIBRARY_NOT_LOADED; it
     * stays on top because audio cannot recover without a restart.
     */
    private void onSipErrorEvent(final SipErrorEvent event, final Stage stage) {
        final TitleMessageDialog dialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
        if (event.getSipError() == SipError.AUDIO_LIBRARY_NOT_LOADED) {
            dialog.setAlwaysOnTop(true);
            dialog.textPropertyTitle(I18N.createStringBinding("title_audio_error"));
            dialog.textPropertyMessage(I18N.createStringBinding("label_unrecoverable_audio_error"));
            UiRunner.run(dialog::show);
        }
    }

    /**
     * Maps each known disconnect reason to a localized binding. It returns null for a null reason
     * or any reason not listed, which tells the caller to use the raw message instead.
     */
    private StringBinding getDisconnectReasonBinding(DisconnectReason reason) {
        StringBinding sb = null;
        if (reason == null) {
            return sb;
        }
        switch (reason) {
            case SOCKET_NOT_ESTABLISHED:
                sb = I18N.createStringBinding("message_socket_not_established");
                break;
            case INVALID_SESSION_APP_INIT:
                sb = I18N.createStringBinding("message_invalid_session_app_init");
                break;
            case INVALID_SESSION_CS_LOGIN:
                sb = I18N.createStringBinding("message_invalid_session_cs_login");
                break;
            case INVALID_SESSION_RECONNECT:
                sb = I18N.createStringBinding("message_invalid_session_reconnect");
                break;
            case RECONNECT_TIMEOUT:
                sb = I18N.createStringBinding("message_reconnect_timeout");
                break;
        }
        return sb;
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.UserMessageEvent);
        eventTypes.add(EventType.SessionStatusEvent);
        eventTypes.add(EventType.TalkgroupCreationEvent);
        eventTypes.add(EventType.TalkgroupMemberEvent);
        eventTypes.add(EventType.RequestExternalChannelEvent);
        eventTypes.add(EventType.FavoritesFailedEvent);
        eventTypes.add(EventType.SearchFailureEvent);
        eventTypes.add(EventType.RequestTnicNumberEvent);
        eventTypes.add(EventType.VideoDeviceUnavailableEvent);
        eventTypes.add(EventType.SipErrorEvent);
        return eventTypes;
    }
}
