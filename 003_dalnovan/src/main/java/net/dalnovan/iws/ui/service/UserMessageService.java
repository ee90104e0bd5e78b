/*
 * Turns backend events into dialogs and toasts that are parented on the application's primary
 * stage. onEvent is the single entry point: it looks up the primary stage, switches on the event
 * type, and for each handled type builds a dialog and hands the showing of it to UiRunner.run.
 * getNotifyTypes lists the types this listener subscribes to. Map messages are deduplicated
 * through mMapDialogs, which persists across calls, is filled when a map dialog opens and is
 * cleared by that dialog's close listener. Disconnect reasons are turned into localized text by
 * getDisconnectReasonBinding, and the event's raw message is used when no text is mapped.
 */
package net.dalnovan.iws.ui.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import net.dalnovan.iws.ui.dialogs.ToastController;
import net.dalnovan.iws.ui.dialogs.ToastDialog;
import net.dalnovan.iws.ui.dialogs.VideoDeviceUnavailableDialog;
import net.dalnovan.iws.ui.dialogs.tnic.TnicContactListDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FavoritesFailedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapUserMessageEvent;
import net.dalnovan.iws_desktop_context.backend.event.PttDeviceEvent;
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
    // Keys of map message dialogs currently open, so the same message is not shown twice
    private Set<Integer> mMapDialogs = new HashSet<>();

    @Override
    public void onEvent(Event event) {
        // The stage is fetched once, before the switch, so that every case parents its dialog on
        // the same window. The lookup runs for every event, including types that fall to the
        // default branch.
        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        Stage stage = primaryStageService.getPrimaryStage();

        switch (event.getEventType()) {
            case UserMessageEvent:
                LOGGER.debug("Displaying User Message");
                UserMessageEvent messageEvent = (UserMessageEvent) event;
                UiRunner.run(() -> {
                    TitleMessageDialog userDialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
                    userDialog.textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
                    // The body is the event's own text and is shown as sent. Only the title comes
                    // from an I18N key.
                    userDialog.textPropertyMessage(messageEvent.getUserMessage().getText());
                    userDialog.show();
                });
                break;
            case MapUserMessageEvent:
                LOGGER.debug("Displaying map user message");
                MapUserMessageEvent mmEvent = (MapUserMessageEvent) event;
                UiRunner.run(() -> {
                    // The key is the hashCode of the incident net id, message and title
                    // concatenated into one string. A second event with the same three values gets
                    // the same key and is dropped while the first dialog is still open.
                    final int key = (mmEvent.getIncidentNetId() + mmEvent.getMessage() + mmEvent.getTitle()).hashCode();
                    if(mMapDialogs.contains(key)) {
                        return;
                    }
                    final TitleMessageDialog dialog = new TitleMessageDialog(stage, TitleStyle.MAP);
                    dialog.textPropertyMessage(mmEvent.getMessage());
                    dialog.textPropertyTitle(mmEvent.getTitle());
                    // The key is recorded before show and released by the close listener. Once the
                    // user closes the dialog, the same message can appear again.
                    mMapDialogs.add(key);
                    dialog.addCloseListener(()-> mMapDialogs.remove(key));
                    dialog.show();
                });
                break;
            case SessionStatusEvent:
                SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
                // A dialog appears only when all three conditions hold: the status is
                // DISCONNECTED, a reason is present, and the message is not the user-requested
                // disconnection text. This keeps a voluntary logout silent.
                if (SessionStatusEvent.Status.DISCONNECTED.equals(sessionStatusEvent.getStatus()) &&
                        sessionStatusEvent.getDisconnectReason() != null && !"User requested disconnection".equals(sessionStatusEvent.getMessage())) {
                    UiRunner.run(() -> {
                        LOGGER.debug("Displaying Disconnected Dialog");
                        DisconnectReason reason = sessionStatusEvent.getDisconnectReason();
                        // A null binding means the reason is not one of the five mapped in
                        // getDisconnectReasonBinding. In that case the dialog falls back to the
                        // event's plain message string.
                        StringBinding reasonBinding = getDisconnectReasonBinding(reason);
                        DisconnectedDialog disconnectedDialog = null;
                        if(reasonBinding != null) {
                            disconnectedDialog = new DisconnectedDialog(stage, reasonBinding);
                        } else {
                            disconnectedDialog = new DisconnectedDialog(stage, sessionStatusEvent.getMessage());
                        }
                        disconnectedDialog.show();
                    });
                }

                break;

            case TalkgroupCreationEvent:
                TalkgroupCreationEvent talkgroupCreationEvent = (TalkgroupCreationEvent) event;
                // Only a failed creation produces an alert; a successful one is ignored here.
                if (!talkgroupCreationEvent.isSuccessful()) {
                    UiRunner.run(() -> {
                        LOGGER.debug("Showing talkgroup creation failed alert for " + talkgroupCreationEvent.getName());

                        TitleMessageDialog alertDialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
                        // The talkgroup name is passed as an argument to the localized template,
                        // so the message names the group that failed.
                        alertDialog.textPropertyMessage(I18N.createStringBinding("label_failed_to_create_talkgroup", talkgroupCreationEvent.getName()));
                        alertDialog.textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
                        alertDialog.show();
                    });
                }
                break;

            case TalkgroupMemberEvent:
                TalkgroupMemberEvent memberEvent = (TalkgroupMemberEvent) event;
                // As with creation, only failures are reported. The whole event goes to the
                // dialog, which draws its own details from it.
                if (!memberEvent.isSuccessfull()) {
                    UiRunner.run(() -> {
                        LOGGER.debug("Showing add/remove talkgroup member failed dialog");

                        TalkgroupMemberFailedDialog alertDialog = new TalkgroupMemberFailedDialog(stage, memberEvent);
                        alertDialog.show();
                    });
                }
                break;

            case RequestExternalChannelEvent:
                RequestExternalChannelEvent externalChannelEvent = (RequestExternalChannelEvent) event;
                // Here the dialog is constructed before the lambda and only show() is handed to
                // UiRunner.run. The favorites, search and video-device cases follow the same
                // pattern.
                SelectExternalChannelDialog externalChannelDialog = new SelectExternalChannelDialog(stage, externalChannelEvent);
                UiRunner.run(() -> {
                    LOGGER.debug("Showing request external channel dialog");
                    externalChannelDialog.show();
                });
                break;

            case RequestTnicNumberEvent:
                RequestTnicNumberEvent reqTnicEvent = (RequestTnicNumberEvent) event;
                UiRunner.run(() -> {
                    // The dialog is built from the incident context and endpoint id that the event
                    // carries.
                    TnicContactListDialog dialog = new TnicContactListDialog(stage, reqTnicEvent.getIncidentContext(), reqTnicEvent.getEndpointId());
                    dialog.show();
                });
                break;
            case FavoritesFailedEvent:
                FavoritesFailedEvent favoritesFailedEvent = (FavoritesFailedEvent) event;
                FavoritesFailedDialog favoritesFailedDialog = new FavoritesFailedDialog(stage, favoritesFailedEvent);
                UiRunner.run(() -> {
                    favoritesFailedDialog.show();
                });
                break;
            case SearchFailureEvent:
                SearchFailureEvent searchFailureEvent = (SearchFailureEvent) event;
                SearchFailedDialog searchFailedDialog = new SearchFailedDialog(stage, searchFailureEvent);
                UiRunner.run(() -> {
                    searchFailedDialog.show();
                });
                break;
            case VideoDeviceUnavailableEvent:
                VideoDeviceUnavailableEvent videoDeviceUnavailableEvent = (VideoDeviceUnavailableEvent) event;
                // Only the incident is taken from the event.
                VideoDeviceUnavailableDialog unavailableDialog = new VideoDeviceUnavailableDialog(stage, videoDeviceUnavailableEvent.getIncident());
                UiRunner.run(() -> {
                    unavailableDialog.show();
                });
                break;
            case SipErrorEvent:
                // The stage is passed along because onSipErrorEvent builds its dialog outside this
                // switch.
                onSipErrorEvent((SipErrorEvent) event, stage);
                break;
            case PttDeviceEvent:
                PttDeviceEvent deviceEvent = (PttDeviceEvent) event;
                UiRunner.run(() -> {
                    LOGGER.debug("Showing USB PTT toast message");
                    ToastDialog toastDialog;
                    // The attached flag chooses between the connected and disconnected text. Both
                    // are SHORT toasts.
                    if(deviceEvent.isAttached()) {
                        toastDialog = new ToastDialog(stage, I18N.createStringBinding("toast_usb_ptt_connected"), ToastController.Toast.SHORT);
                    } else {
                        toastDialog = new ToastDialog(stage, I18N.createStringBinding("toast_usb_ptt_disconnected"), ToastController.Toast.SHORT);
                    }
                    toastDialog.show();
                });
                break;
            default:
                // Every type returned by getNotifyTypes has its own case above, so this branch
                // logs only events of other types.
                LOGGER.warn("Unhandled event: " + event.getEventType());
                break;
        }
    }

    /**
     * Only AUDIO_LIBRARY_NOT_LOADED leads to a dialog being shown. For any other SIP error, the
     * dialog built on the first line is never shown.
     */
    private void onSipErrorEvent(SipErrorEvent event, Stage stage) {
        TitleMessageDialog dialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
        if (event.getSipError() == SipError.AUDIO_LIBRARY_NOT_LOADED) {
            // The audio-library failure is treated as unrecoverable, so its alert is set
            // always-on-top.
            dialog.setAlwaysOnTop(true);
            dialog.textPropertyTitle(I18N.createStringBinding("title_audio_error"));
            dialog.textPropertyMessage(I18N.createStringBinding("label_unrecoverable_audio_error"));
            UiRunner.run(dialog::show);
        }
    }

    /**
     * Maps five DisconnectReason values to message keys. A null reason, or any unlisted reason,
     * returns null, and onEvent then uses the raw message instead.
     */
    private StringBinding getDisconnectReasonBinding(DisconnectReason reason) {
        StringBinding sb = null;
        if(reason == null) {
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
            default:
                break;
        }
        return sb;
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.UserMessageEvent);
        eventTypes.add(EventType.MapUserMessageEvent);
        eventTypes.add(EventType.SessionStatusEvent);
        eventTypes.add(EventType.TalkgroupCreationEvent);
        eventTypes.add(EventType.TalkgroupMemberEvent);
        eventTypes.add(EventType.RequestExternalChannelEvent);
        eventTypes.add(EventType.FavoritesFailedEvent);
        eventTypes.add(EventType.SearchFailureEvent);
        eventTypes.add(EventType.RequestTnicNumberEvent);
        eventTypes.add(EventType.VideoDeviceUnavailableEvent);
        eventTypes.add(EventType.SipErrorEvent);
        eventTypes.add(EventType.PttDeviceEvent);
        return eventTypes;
    }
}
