package net.dalnovan.commons.xml;

/**
 * Names are matched exactly by valueOf and are case-sensitive, so renaming a constant changes
 * which text it matches. MessageFilter lists hold these constants, so a filter can only name a
 * type that exists here. Other is the catch-all for anything without its own constant.
 */
public enum MessageType {
    AcceptInvitation,               /* Accept an invitation to talkgroups */
    BinaryCntrl,                    /* Device control, PTT button push/release etc.  */
    Challenge,                      /* Login challenge */
    ChallengeResponse,              /* Challenge response */
    Connect,                        /* Initial connect message requesting a unique client name.  */
    ConduitAssociateControl,        /* Associate a conduit with a external channel control */
    ConduitDisassociateControl,     /* Disassociate a conduit from a external channel control */
    ConduitControlAssociationStatus,/* Conduit Association Status Message */
    ConduitFlowStatus,              /* Conduit flow control status */
    CreateGlobalConduit,            /* Create a conduit between endpoints */
    CreateIncidentNet,              /* Create a communications network */
    CreateIncidentNetConduit,       /* Create a communication conduit between net participants  */
    ConduitDatagram,                /* the conduit data message */
    DatabaseTransferBegin,
    DatabaseTransferComplete,
    DefineEndpoint,                 /* Register a endpoint definition with EPSW */
    DefineIncidentNet,              /* Create a dispatch group */
    DeleteIncidentNetConduit,       /* Delete a conduit from a net*/
    DeviceControlRequest,           /* Device control messages */
    Disconnect,                     /* Client is disconnect unregister subscription interest.  */
    GetToken,
    GetTokenResponse,
    InviteMember,                   /* Invite members to a network */
    KeepAliveRequest,
    KeepAliveResponse,
    MoveMember,
    RegisteredExtApp,               /* Register Client External application */
    RejectInvitation,               /* Reject a  talkgroup invite */
    RemoveEndpoint,                 /* Remove an endpoint */
    RemoveIncidentNet,              /* Delete net */
    RemoveIncidentNetConduit,       /* Remove conduit media from a  net */
    RemoveIncidentNetMember,        /* Remove user from talkgroup */
    RemoveMember,
    ReportEndpoint,                 /* User location report */
    RequestExternalChannelSelection,/* Request an external channel selection */
    Response,                       /* Control channel message response */
    SelectExternalChannel,          /* Select an external channel */
    SendDTMFDigits,
    UpdateEndpoint,                 /* Update the end point  */
    UpdateIncidentNetConduit,       /* Update incident network conduit */
    UpdateIncidentNetMember,
    UserMessage,                    /* Chat message */
    ValidateToken,
    ValidateTokenResponse,
    Hierarchy,
    Attr,
    FileAvailableNotification,
    FileUnavailableNotification,
    FileCancelDownloadResponse,
    FileCancelDownloadRequest,
    FileDownloadResponse,
    FileDownloadRequest,
    FileShareRequest,
    FileShareResponse,
    FileUnshareRequest,
    FileUnshareResponse,
    G_INVITATION,
    G_DISCONNECT,
    G_TALKGROUP_ONL,
    G_SIP_ADDR_RECEIVED,
    G_FTP_ADDR_RECEIVED,
    G_AUDIO_RECEIVING,
    G_AUDIO_TRANSMITTING,
    PRODUCED_RemoveEndpoint,
    PRODUCED_RemoveIncidentMember,
    PRODUCED_UpdateEndpoint,
    PRODUCED_DefineIncident,
    PRODUCED_ClientReconnecting,
    PRODUCED_ClientReconnected,
    PRODUCED_TextMessage,
    Other /* Anything that is not explicitly defined. */
}
