/*
 * Default RestService: builds one HTTP client and one ApiBundle at construction, then gives each
 * accessor call a new API object that wraps that same bundle. The constructor reads the timeout
 * from the environment, replaces out-of-range values with 10000 milliseconds, logs the result, and
 * hands it to HttpClientFactory. Every API object is built from the bundle alone, so all of them
 * share the auth, HTTP client, callback and environment given to the constructor.
 */
package net.dalnovan.eii.client;

import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.rest.ApiBundle;
import net.dalnovan.eii.client.http.rest.CollaborationApi;
import net.dalnovan.eii.client.http.rest.CollaborationApiDefault;
import net.dalnovan.eii.client.http.rest.DatagramApi;
import net.dalnovan.eii.client.http.rest.DatagramApiDefault;
import net.dalnovan.eii.client.http.rest.DeviceApi;
import net.dalnovan.eii.client.http.rest.EntityApi;
import net.dalnovan.eii.client.http.rest.EntityApiDefault;
import net.dalnovan.eii.client.http.rest.EntryApi;
import net.dalnovan.eii.client.http.rest.EntryApiDefault;
import net.dalnovan.eii.client.http.rest.FileApi;
import net.dalnovan.eii.client.http.rest.FileApiDefault;
import net.dalnovan.eii.client.http.rest.GuestApi;
import net.dalnovan.eii.client.http.rest.GuestApiDefault;
import net.dalnovan.eii.client.http.rest.IdentityApi;
import net.dalnovan.eii.client.http.rest.IdentityApiDefault;
import net.dalnovan.eii.client.http.rest.InviteApi;
import net.dalnovan.eii.client.http.rest.InviteApiDefault;
import net.dalnovan.eii.client.http.rest.LoggingApi;
import net.dalnovan.eii.client.http.rest.MediaApi;
import net.dalnovan.eii.client.http.rest.MediaApiDefault;
import net.dalnovan.eii.client.http.rest.OrganizationApi;
import net.dalnovan.eii.client.http.rest.OrganizationApiDefault;
import net.dalnovan.eii.client.http.rest.PlatformApi;
import net.dalnovan.eii.client.http.rest.PlatformApiDefault;
import net.dalnovan.eii.client.http.rest.PresenceApi;
import net.dalnovan.eii.client.http.rest.PresenceApiDefault;
import net.dalnovan.eii.client.http.rest.ResourceApi;
import net.dalnovan.eii.client.http.rest.RestCallback;
import net.dalnovan.eii.client.http.rest.SearchApi;
import net.dalnovan.eii.client.http.rest.SelectorApi;
import net.dalnovan.eii.client.http.rest.SelectorApiDefault;
import net.dalnovan.eii.client.http.rest.SsrcApi;
import net.dalnovan.eii.client.http.rest.SsrcApiDefault;
import net.dalnovan.eii.client.http.rest.TalkgroupApi;
import net.dalnovan.eii.client.http.rest.TalkgroupApiDefault;
import net.dalnovan.eii.client.http.rest.TopicApi;
import net.dalnovan.eii.client.http.rest.TopicApiDefault;
import net.dalnovan.eii.client.http.rest.VideoApi;
import net.dalnovan.eii.client.http.rest.VideoApiDefault;
import net.dalnovan.eii.client.http.wrapper.HttpClient;
import net.dalnovan.eii.client.http.wrapper.HttpClientFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package-private, so code outside net.dalnovan.eii.client reaches it only through the RestService
 * interface.
 */
class RestServiceDefault implements RestService {

    private static final Logger LOG = LoggerFactory.getLogger(RestServiceDefault.class);

    /**
     * Created once per service; every API object returned below receives this same instance.
     */
    private final ApiBundle mApiBundle;

    RestServiceDefault(ClientAuth clientAuth, Environment environment, RestCallback callback) {
        long timeout = environment.getTimeout();
        // Values above 30000 or below 0 fall back to 10000. For example, 45000 and -1 both become
        // 10000, 30000 passes unchanged, and 0 is kept and logged as no timeout.
        if (timeout > 30000 || timeout < 0) {
            timeout = 10000;
        }
        // The guard means the message string is built only when info logging is on.
        if (LOG.isInfoEnabled()) {
            LOG.info(timeout != 0 ? "Rest service has a timeout of " + timeout + " milliseconds." : "Rest service has no timeout.");
        }
        // The HTTP client gets the clamped timeout, not the raw environment value.
        final HttpClient httpClient = HttpClientFactory.create(clientAuth, environment, callback, timeout);
        // Packs the auth, HTTP client, callback and environment together so each API constructor
        // below takes a single argument.
        mApiBundle = new ApiBundle(clientAuth, httpClient, callback, environment);
    }

    @Override
    public CollaborationApi collaboration() {
        // A new object on every call; all of them sit over the shared bundle.
        return new CollaborationApiDefault(mApiBundle);
    }

    @Override
    public DatagramApi datagram() {
        return new DatagramApiDefault(mApiBundle);
    }

    @Override
    public DeviceApi device() {
        // DeviceApi, ResourceApi, SearchApi and LoggingApi are built directly from their declared
        // types, while the other areas use a matching ...Default class.
        return new DeviceApi(mApiBundle);
    }

    @Override
    public EntityApi entity() {
        return new EntityApiDefault(mApiBundle);
    }

    @Override
    public EntryApi entry() {
        return new EntryApiDefault(mApiBundle);
    }

    @Override
    public FileApi file() {
        return new FileApiDefault(mApiBundle);
    }

    @Override
    public IdentityApi identity() {
        return new IdentityApiDefault(mApiBundle);
    }

    @Override
    public InviteApi invite() {
        return new InviteApiDefault(mApiBundle);
    }

    @Override
    public MediaApi media() {
        return new MediaApiDefault(mApiBundle);
    }

    @Override
    public OrganizationApi organization() {
        return new OrganizationApiDefault(mApiBundle);
    }

    @Override
    public PresenceApi presence() {
        return new PresenceApiDefault(mApiBundle);
    }

    @Override
    public ResourceApi resource() {
        return new ResourceApi(mApiBundle);
    }

    @Override
    public SearchApi search() {
        return new SearchApi(mApiBundle);
    }

    @Override
    public SelectorApi selector() {
        return new SelectorApiDefault(mApiBundle);
    }

    @Override
    public SsrcApi ssrc() {
        return new SsrcApiDefault(mApiBundle);
    }

    @Override
    public TopicApi topic() {
        return new TopicApiDefault(mApiBundle);
    }

    @Override
    public VideoApi video() {
        return new VideoApiDefault(mApiBundle);
    }

    @Override
    public LoggingApi logging() {
        return new LoggingApi(mApiBundle);
    }

    @Override
    public PlatformApi platform() {
        return new PlatformApiDefault(mApiBundle);
    }

    @Override
    public TalkgroupApi talkgroup() {
        return new TalkgroupApiDefault(mApiBundle);
    }

    @Override
    public GuestApi guest() {
        return new GuestApiDefault(mApiBundle);
    }
}
