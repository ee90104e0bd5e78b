/*
 * Lists the kinds of events the desktop context can raise, one enum constant per kind, covering
 * audio, endpoint, file, incident, map, talkgroup, text, update, video and token topics. Each
 * constant has a fixed ordinal and name string. Code that switches on, stores or parses these
 * values therefore depends on the constants keeping their order and spelling.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public enum EventType {

    ActivityLoggerEvent,
    AudioGlobalLastTalker,
    AudioMuteEvent,
    AudioReceivedEvent,
    AudioSelectedEvent,
    AudioTransmitEvent,
    AudioCaptureDeviceEvent,
    AudioDevicesChangedEvent,
    AudioPlaybackDeviceEvent,
    BrowserDevToolsEvent,
    BrowserReloadEvent,
    EndpointAddedEvent,
    EndpointRemovedEvent,
    EndpointUpdateEvent,
    FavoritesFailedEvent,
    FavoritesUpdatedEvent,
    FileAvailableEvent,
    FileProgressEvent,
    FileUnavailableEvent,
    FileUpdateEvent,
    ForceReconnectConfigEvent,
    IncidentAddedEvent,
    IncidentRemovedEvent,
    IncidentColorChange,
    InvitationAddedEvent,
    InvitationCanceledEvent,
    InvitationMissedEvent,
    LoginStatusEvent,
    LogoutEvent,
    MapGeoLocationChangedEvent,
    MapRequestEvent,
    MapZoomRequestEvent,
    MemberRemovedEvent,
    MemberUpdatedEvent,
    PreventSystemSleepEvent,
    RequestExternalChannelEvent,
    RequestTnicNumberEvent,
    SearchFailureEvent,
    SearchUpdatedEvent,
    SessionStatusEvent,
    SipErrorEvent,
    SystemAutoStartChangedEvent,
    TalkgroupMemberEvent,
    TalkgroupCreationEvent,
    TalkgroupDeletedEvent,
    TalkgroupRefreshEvent,
    TalkgroupStateEvent,
    TextMessageEvent,
    TextMessageExpandEvent,
    TextMessageFindEvent,
    TextScaleEvent,
    TimeZoneEvent,
    UpdateAvailableEvent,
    UpdateStatusEvent,
    UpdateUnavilableEvent,
    UserMessageEvent,
    VideoCollapseEvent,
    VideoDeviceUnavailableEvent,
    VideoExpandEvent,
    VideoFindExternalEvent,
    VideoStartedEvent,
    VideoStoppedEvent,


    /**
     * Although a blank gap sits above it, in ordinal terms this directly follows
     * VideoStoppedEvent. Inserting constants anywhere earlier shifts the ordinals of these last
     * three.
     */
    LocationSharingEvent,
    GetTokenEvent,
    ValidateTokenEvent

}
