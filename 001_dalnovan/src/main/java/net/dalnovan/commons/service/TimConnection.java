package net.dalnovan.commons.service;

import java.util.List;

import net.dalnovan.commons.http.message.TalkgroupEndpoint;
import net.dalnovan.commons.http.message.TalkgroupEndpointMetadata;
import net.dalnovan.commons.http.message.TalkgroupMetadata;

/**
 * Queries and changes talkgroups and endpoints through TIM, and reports failures as
 * ServiceException. The String fields are implicitly public static final and shared by every
 * implementation.
 */
public interface TimConnection {

    /**
     * Parameter keys for the commands below. The command descriptions say which key each takes,
     * for example TG for a talkgroup id, B_ID or R_ID for an endpoint id, and CT for the block
     * list.
     */
    String TP = "TP";
    String ID = "ID";
    String TG = "TG";
    String B_ID = "B_ID";
    String R_ID = "R_ID";
    String CT = "CT";
    String CH = "CH";
    String TY = "TY";
    /**
     * Endpoint unique id parameter for commands to tim
     */
    String EP_ID = "EP_ID";
    /**
     * Returns the list of Talkgroups created by the logged in user of the Mump context.
     */
    String COMMAND_LIST_CTG = "LIST_CTG";
    /**
     * Returns the list of all the talkgroups configured in Mump Server.
     */
    String COMMAND_LIST_ALLTG = "LIST_ALLTG";
    /**
     * Returns the list of all the endpoints registered to the mump server
     */
    String COMMAND_LIST_EP = "LIST_EP";
    /**
     * The list of endpoints that are not part of any talkgroup.
     */
    String COMMAND_LIST_EPTG = "LIST_EPTG";
    /**
     * Returns the members of a give talkgroup. Returns all the endpoints in a comma deliminated list, the endpoint that the
     * client should connect to is the first in the list unless the flag is set to 1 and any value starting with the letter
     * ‘B’ is a group blocked from the talkgroup.
     * <p/>
     * TG = talkgroup id
     */
    String COMMAND_LIST_MEM = "LIST_MEM";
    /**
     * Look up talkgroup meta data. Returns all the information about a given talkgroup.
     * <p/>
     * TG = talkgroup id
     */
    String COMMAND_LIST_TGMD = "LIST_TGMD";
    /**
     * List all talkgroup IDs that are blocking me.
     * <p/>
     * R_ID = endpoint id
     */
    String COMMAND_LIST_H8ME = "LIST_H8ME";
    /**
     * List all talkgroup IDs that have been documented as being “down to” a given property.
     * <p/>
     * B_ID = endpoint id
     */
    String COMMAND_LIST_D2ME = "LIST_D2ME";
    /**
     * Ubiquitous command to blocked or unblock a talkgroup member.
     * <p/>
     * B_ID = endpoint id(of the target endpoint)
     * TG= target talkgroup id
     * CT= Comma talk blocked any or more of the following
     * ViewOnlyMembership
     * ViewOnlyDeobfuscatedIdentity
     * BlockExistence
     * ObfuscateIdentity
     * BlockNotifications
     * DropAndBlockTalk
     * IncomingTalkDuckBlock
     * IncomingTalkMuteBlock
     * ObfuscateDeobfuscateOnly
     * Decline[internally derived, not for normal use]
     * Left[intended as an indication that this endpoint has exited the talkgroup]
     * Invited[only valid for talkgroups that have the accept-drop-decline authentication mechanism]
     * ParticipatingAudio
     * ViewOnlyTransmit
     * ViewOnlyRetransmit
     * ViewOnlyAudioStream
     * ParticipatingVideoStream
     * ViewOnlyVideoStream
     * ViewOnlyStats
     * ParticipatingTransmit
     * ParticipatingRetransmit
     * ParticipatingLogManagement
     */
    String COMMAND_UB_MEM = "UB_MEM";
    /**
     * Invoked to create a talkgroup with the logged in user as the talkgroup creator.
     * <p/>
     * TG = Talkgroup ID
     * authRequired = boolean flag[optional default false]
     * joinType = Name of the enum definition[[optional default JoinMembershipPassive]]
     */
    String COMMAND_CRT_TG = "CRT_TG";
    /**
     * Invoked to delete a talkgroup.
     * <p/>
     * TG = Input for this parameter should be TP.TG
     */
    String COMMAND_DEL_TG = "DEL_TG";
    /**
     * Invoked to take all talkgroups that originate in this login session offline for all members.
     */
    String COMMAND_TG_OFL = "TG_OFL";
    /**
     * Invoked to bring all the talkgroups that originate in this login session to be brought back online for all members.
     */
    String COMMAND_TG_ONL2 = "TG_ONL2";
    /**
     * Invoked to take a specific talkgroup offline for all members
     * <p/>
     * TG = Input for this parameter should be TP.TG
     */
    String COMMAND_TG_OFL2 = "TG_OFL2";
    /**
     * Adds talkgroup member to a given talkgroup.
     * <p/>
     * E_ID = endpoint id of the endpoint to add to talkgroup B= as above but to say this endpoint is blocked and cannot send talk
     * to the rest of the group at the moment
     * TG = Talkgroup Id
     */
    String COMMAND_ADD_MEM = "ADD_MEM";
    /**
     * List the talkgroups at the top level of the hierarchy that are in the domain.
     * Invoked to obtain a comma inclusive list of root talkgroups that the incident manager can be joined to as entry points.
     */
    String COMMAND_LIST_TTG = "LIST_TTG";
    /**
     * Removes talkgroup member from a given talkgroup. (From E-SW handle as remove in both directions)
     * <p/>
     * E_ID = endpoint id of the endpoint to add to talkgroup
     * TG=talkgroup Id for leave request, empty for drop request.
     */
    String COMMAND_DEL_MEM = "DEL_MEM";
    /**
     * Invoked to lookup End Point Meta Data which is a list of talkgroups that the endpoint has authority over. Ie they can be
     * xmlInvited.  Kind of inverted lookup.  Look at the specified endpoint aspect and find a conduit that can authenticate anyone
     * with that aspect. If requested aspect is null, the user get all endpoint meta data.
     * <p/>
     * TP = Input for this parameter should be TP.TG
     * TY = Endpoint type (optional)
     */
    String COMMAND_LIST_EPMD = "LIST_EPMD";
    /**
     * List all endpoints by type ...and also list them stratified in logical ranges of ...
     * <p/>
     * TP = Return this lists size
     * CH = Location string for the hierarchy.
     */
    String COMMAND_LIST_EPTY = "LIST_EPTY";
    String COMMAND = "COMMAND";

    List<String> getTalkgroupsByCreator(final String commanderAddress) throws ServiceException;

    List<String> getAllTalkgroups() throws ServiceException;

    List<TalkgroupEndpoint> getAllEndpoints() throws ServiceException;

    List<String> getAllTalkgroupsWithType(final String type) throws ServiceException;

    List<String> getTalkgroupsMemberIsPartOf(final String endpointId) throws ServiceException;

    List<TalkgroupEndpoint> getMembersInTalkgroup(final String talkgroup) throws ServiceException;

    TalkgroupMetadata getMetadataForTalkgroup(final String talkgroup) throws ServiceException;

    List<String> getBlockingEndpoints(final String endpointId) throws ServiceException;

    List<TalkgroupEndpoint> getBlockedEndpoints(final String talkgroup) throws ServiceException;

    void unblockMember(final String endpointId, final String talkgroup) throws ServiceException;

    /**
     * joinType and authRequired are strings. The CRT_TG description gives JoinMembershipPassive
     * and false as the defaults when they are omitted.
     */
    void createTalkgroup(final String talkgroup, final String joinType, final String authRequired) throws
            ServiceException;

    void deleteTalkgroup(final String endpointId) throws ServiceException;

    void takeAllTalkgroupsOffline(final String sessionId) throws ServiceException;

    void takeSpecificTalkgroupOffline(final String talkgroup) throws ServiceException;

    void takeSpecificTalkgroupOnline(final String talkgroup) throws ServiceException;

    /**
     * blocked marks the endpoint as a member that cannot send talk to the rest of the group for
     * now, as the ADD_MEM description states.
     */
    void addTalkgroupMember(final String endpointId, final String talkgroup, final boolean blocked) throws
            ServiceException;

    void removeTalkgroupMember(final String endpointId, final String talkgroup) throws ServiceException;

    TalkgroupEndpointMetadata getMetadataForEndpoint(final String endpointId) throws ServiceException;

    List<TalkgroupEndpoint> getEndpointsWithType(final String type) throws ServiceException;
}
