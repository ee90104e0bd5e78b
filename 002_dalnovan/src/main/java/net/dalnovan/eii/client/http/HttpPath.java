package net.dalnovan.eii.client.http;

/**
 * Request paths are String.format templates: each "/%s" takes one argument and each "/%d" one
 * integral number, filled in the order they appear.
 */
public final class HttpPath {
    /**
     * These three are HTTP request header names, not paths.
     */
    public static final String X_EDGE_UNITE = "X-EDGE-UNITE";
    public static final String AUTHORIZATION = "Authorization";
    public static final String X_DEVICE_UUID = "X-DEVICE-UUID";

    /*
     *
     * Login paths
     *
     */
    public static final String LOGIN_REGISTER = "/mut/oauth2/register";
    /**
     * Package-private, unlike the other login paths.
     */
    static final String LOGIN_AUTHORIZE = "/mut/oauth2/authorize";
    public static final String LOGIN_ACCESS_TOKEN = "/mut/oauth2/access_token";
    private static final String WORLD_CONTEXT = "/world";
    private static final String FILE_CONTEXT  = "/fs";
    private static final String PRESENCE_CONTEXT = "/presence";
    private static final String VERSION       = "/v1";
    private static final String SUBST         = "/%s";
    private static final String NSUBST        = "/%d";
    /**
     * Every world path starts with this, e.g. ENTRY is "/world/v1/world/entry".
     */
    private static final String PROLOGUE      = WORLD_CONTEXT + VERSION;

    private HttpPath() {
        //Utility class
    }

    /*
     *
     * World path
     *
     */

    public static final String ENTRY = PROLOGUE + "/world/entry";
    /**
     * Built on ENTRY, as is DEACTIVATE, so changing ENTRY moves both.
     */
    public static final String EXIT = ENTRY + SUBST;
    public static final String COLLABORATION = PROLOGUE + "/world/collaboration";
    public static final String A_COLLABORATION = COLLABORATION + SUBST;
    public static final String COLLABORATION_INVITE = COLLABORATION + SUBST + "/invite";
    public static final String A_COLLABORATION_INVITE = COLLABORATION_INVITE + SUBST;
    public static final String INVITES = COLLABORATION + "/invite";
    public static final String INVITES_GET = INVITES + SUBST;
    public static final String COLLABORATION_MEMBER = COLLABORATION + SUBST + "/member";
    /**
     * Takes two arguments, collaboration then member, e.g.
     * "/world/v1/world/collaboration/a/member/b".
     */
    public static final String A_COLLABORATION_MEMBER = COLLABORATION + "/%s/member/%s";
    public static final String COLLABORATION_REMOVAL = COLLABORATION + SUBST + "/removal";
    public static final String COLLABORATION_LIMITED = COLLABORATION + "/limited";
    public static final String COLLABORATION_TEMPLATE = COLLABORATION + "/template/key" + SUBST;
    public static final String DEVICE_BATCH = PROLOGUE + "/world/device/batch/query";
    public static final String DEVICE_LOGOFF = PROLOGUE + "/world/device/logoff";
    public static final String AN_IDENTITY = PROLOGUE +  "/world/identity/id" + SUBST;
    public static final String INVITE = PROLOGUE + "/world/invite";
    public static final String INVITE_ACCEPT = INVITE + SUBST + "/accept";
    public static final String INVITE_DECLINE = INVITE + SUBST + "/decline";
    public static final String INVITE_RECEIPT = INVITE + SUBST + "/receive";
    public static final String COLLABORATION_MEDIA = PROLOGUE + "/world/media" + SUBST;
    public static final String MEDIA_SSRC = PROLOGUE + "/world/ssrc/media" + SUBST;
    public static final String A_SELECTOR = PROLOGUE + "/world/selector" + SUBST;
    @Deprecated
    public static final String SELECTOR_ROOT = PROLOGUE + "/world/selector/root";
    /**
     * Built on the deprecated SELECTOR_ROOT; removing that constant means inlining its value here.
     */
    public static final String
            SELECTOR_ORGANIZATION_ROOT = SELECTOR_ROOT + "/organization";
    public static final String SELECTOR_RESOURCES = PROLOGUE + "/world/selector/resource";
    public static final String RESOURCE = PROLOGUE + "/world/resource";
    public static final String PRESENCE = PROLOGUE + "/world/presence";
    public static final String PRESENCE_CONTEXTS = PRESENCE + "/contexts";
    public static final String SEARCH = PROLOGUE + "/world/search";
    public static final String SEARCH_SELECTOR_PREFIX = PROLOGUE + "/world/search/selector-prefix";
    public static final String SUGGESTION = PROLOGUE + "/world/search/suggestion" + SUBST;
    private static final String TOPIC = PROLOGUE + "/world/topic";
    public static final String TOPIC_IDENTITY = TOPIC + "/identity";
    public static final String TOPIC_GET = TOPIC + SUBST;
    public static final String TOPIC_BATCH_GET = TOPIC + "/batch";
    public static final String TOPIC_SUBSCRIBE_DEVICE = TOPIC + "/subscribe";
    public static final String TOPIC_UNSUBSCRIBE_DEVICE = TOPIC + "/unsubscribe";
    public static final String TOPIC_UNSUBSCRIBE_DEVICE_BATCH = TOPIC + "/unsubscribe/batch";
    public static final String TOPIC_UNSUBSCRIBE_UUID_DEVICE_BATCH = TOPIC + "/unsubscribe/batch-uuid";
    /**
     * FILE_CREATE takes one argument and FILE_DELETE two, both under the world prologue, while
     * FILE_GET and FILE_UPLOAD use "/fs/v1/file".
     */
    public static final String FILE_CREATE = PROLOGUE + "/world/file" + SUBST;
    public static final String FILE_DELETE = FILE_CREATE + SUBST;
    private static final String FILE_BASE =  FILE_CONTEXT + VERSION + "/file";
    public static final String FILE_GET = FILE_BASE + SUBST + SUBST;
    public static final String FILE_UPLOAD = FILE_BASE;

    // Datagram paths
    private static final String DATAGRAM_CONTEXT = "/datagram";
    private static final String DATAGRAM_BASE =
            DATAGRAM_CONTEXT + VERSION + "/datagram/edge";

    public static final String DATAGRAM_ADD = DATAGRAM_BASE;
    /**
     * The numeric placeholders are %d, so passing a String there throws
     * IllegalFormatConversionException; e.g. DATAGRAMS_GET_RANGE with "e", 5, 9 gives
     * "/datagram/v1/datagram/edge/e/5/9".
     */
    public static final String DATAGRAMS_GET_AFTER = DATAGRAM_BASE + SUBST + NSUBST;
    public static final String DATAGRAMS_GET_RANGE = DATAGRAM_BASE + SUBST + NSUBST + NSUBST;

    // Presence paths
    private static final String PRESENCE_PROLOGUE = PRESENCE_CONTEXT + VERSION + "/presence";
    public static final String PRESENCE_VIEWPORT = PRESENCE_PROLOGUE + "/viewport";
    public static final String PRESENCE_ENDPOINTS = PRESENCE_PROLOGUE + "/ids";
    public static final String PRESENCE_RADIUS = PRESENCE_PROLOGUE + "/radius";

    public static final String VIDEO_CREATE = PROLOGUE + "/world/video";
    /**
     * Takes two arguments.
     */
    public static final String VIDEO_DELETE = VIDEO_CREATE + SUBST + SUBST;

    public static final String LOG_ERROR = PROLOGUE + "/world/error-logger";
    public static final String DEACTIVATE = ENTRY + "/last-gasp";

    public static final String AN_ENTITY = PROLOGUE + "/world/entity" + SUBST;
    public static final String ORG_GET_MINE = PROLOGUE + "/world/organization";
    public static final String ORG_GET = ORG_GET_MINE + SUBST;

    /**
     * Public, unlike the other contexts, and not under the world prologue.
     */
    public static final String MANAGEMENT_CONTEXT = "/management" + VERSION;
    public static final String VERSION_GET = MANAGEMENT_CONTEXT + "/platform/current/release";

    public static final String ORGANIZATION_TALKGROUP = ORG_GET_MINE + "/talkgroup";

    /**
     * The single argument goes before "/details".
     */
    public static final String GUEST_UPDATE = PROLOGUE + "/world/guest" + SUBST + "/details";

}
