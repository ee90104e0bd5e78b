/*
 * Builds an organization record from a server response and turns its flat name/value metadata into
 * optional, typed service settings. The static from() flattens the response's metadata list into
 * an unmodifiable map, and the constructor runs each parse helper over that map once, so all
 * derived settings are fixed at construction. A settings object is created only when all of its
 * required keys are present; otherwise its field stays null and the matching getter returns an
 * empty Optional. The nested classes only hold the values they were given.
 */
package net.dalnovan.eii.client.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.dalnovan.eii.client.http.rest.data.GetOrganizationRes;

public class Organization {
    private final String mUuid;
    private final String mLabel;
    /**
     * Stored exactly as passed to the constructor; it is unmodifiable only when the instance comes
     * from from().
     */
    private final Map<String, String> mMetaData;
    private final JanusConfig mJanusConfig;
    private final NodeRedConfig mNodeRedConfig;
    private final MqttBrokerConfig mMqttBrokerConfig;
    private final String mMapUrl;
    private final AWSCognitoConfig mAWSCognitoConfig;

    public Organization(String uuid, String label, Map<String, String> metaData) {
        mUuid = uuid;
        mLabel = label;
        mMetaData = metaData;

        // The helpers read the map passed in, not other fields, so their order does not matter; a
        // null metaData makes the first lookup throw NullPointerException, so callers must pass at
        // least an empty map.
        mJanusConfig = parseJanus(mMetaData);
        mNodeRedConfig = parseNodeRed(mMetaData);
        mMqttBrokerConfig = parseMqtt(mMetaData);
        mMapUrl = parseMapUrl(mMetaData);
        mAWSCognitoConfig = parseAwsCognitoConfig(mMetaData);
    }

    public static Organization from(GetOrganizationRes res) {
        // A response with no organization still yields an instance: empty uuid and label and an
        // empty map, so every optional setting is absent.
        if (res.getOrganization() == null) {
            return new Organization("", "", new HashMap<>());
        }
        return new Organization(res.getOrganization().getUuid(), res.getOrganization().getLabel(),
                parseMetadata(res.getOrganization().getMetaData()));
    }

    private static Map<String, String> parseMetadata(List<GetOrganizationRes.MetaData> data) {
        Map<String, String> metadata = new HashMap<>();
        // A repeated name keeps the last value seen, and a null list makes this loop throw
        // NullPointerException.
        for (GetOrganizationRes.MetaData m : data) {
            metadata.put(m.getName(), m.getValue());
        }

        // Wrapped so that callers of getMetaData cannot change the map the settings were parsed
        // from.
        return Collections.unmodifiableMap(metadata);
    }

    private String parseMapUrl(Map<String, String> data) {
        return data.get("rrm.mapUrl");
    }

    private JanusConfig parseJanus(Map<String, String> data) {
        String url = data.get("rrm.janusUrl");
        String secret = data.get("rrm.janusSecret");
        // Both keys are required: a URL with no secret gives null, and getJanusConfig then returns
        // Optional.empty().
        if (url != null && secret != null) {
            return new JanusConfig(url, secret);
        }

        return null;
    }

    private NodeRedConfig parseNodeRed(Map<String, String> data) {
        String url = data.get("rrm.nodeRedUrl");
        String username = data.get("rrm.nodeRedUsername");
        String password = data.get("rrm.nodeRedPassword");
        // All three keys must be present; any missing one leaves Node-RED settings absent.
        if (url != null && username != null && password != null) {
            return new NodeRedConfig(url, username, password);
        }

        return null;
    }

    private MqttBrokerConfig parseMqtt(Map<String, String> data) {
        String url = data.get("rrm.mqttUrl");
        // Only the URL is needed, so its presence alone decides whether MQTT settings exist.
        if (url == null) {
            return null;
        }

        return new MqttBrokerConfig(url);
    }

    private AWSCognitoConfig parseAwsCognitoConfig(Map<String, String> data) {
        String region = data.get("rrm.awsRegion");
        String identityPoolId = data.get("rrm.awsIdentityPoolId");
        // Region and identity pool id are both required; either one missing gives null.
        if(region != null && identityPoolId != null) {
            return new AWSCognitoConfig(region, identityPoolId);
        }

        return null;
    }

    public Optional<String> getMapUrl() {
        return Optional.ofNullable(mMapUrl);
    }

    public String getUuid() {
        return mUuid;
    }

    public String getLabel() {
        return mLabel;
    }

    public Optional<JanusConfig> getJanusConfig() {
        return Optional.ofNullable(mJanusConfig);
    }

    public Optional<NodeRedConfig> getNodeRedConfig() {
        return Optional.ofNullable(mNodeRedConfig);
    }

    public Optional<MqttBrokerConfig> getMqttBrokerConfig() {
        return Optional.ofNullable(mMqttBrokerConfig);
    }

    public Optional<AWSCognitoConfig> getAwsCognitoConfig() { return Optional.ofNullable(mAWSCognitoConfig);}

    /**
     * Returns the stored map itself rather than a copy.
     */
    public Map<String, String> getMetaData() {
        return mMetaData;
    }

    @Override
    public String toString() {
        // Prints only uuid and label and leaves out the metadata, which can hold the Janus secret
        // and the Node-RED password.
        return "Organization{" +
                "mUuid='" + mUuid + '\'' +
                ", mLabel='" + mLabel + '\'' +
                '}';
    }

    public static class JanusConfig {
        private final String mUrl;
        private final String mSecret;

        public JanusConfig(String url, String secret) {
            mUrl = url;
            mSecret = secret;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getSecret() {
            return mSecret;
        }
    }

    public static class NodeRedConfig {
        private final String mUrl;
        private final String mUsername;
        private final String mPassword;

        public NodeRedConfig(String url, String username, String password) {
            mUrl = url;
            mUsername = username;
            mPassword = password;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getUsername() {
            return mUsername;
        }

        public String getPassword() {
            return mPassword;
        }
    }

    public static class MqttBrokerConfig {
        private final String mUrl;

        public MqttBrokerConfig(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public static class AWSCognitoConfig {
        private final String mRegion;
        private final String mIdentityPoolId;

        public AWSCognitoConfig(String region, String identityPoolId) {
            mRegion = region;
            mIdentityPoolId = identityPoolId;
        }

        public String getRegion() {
            return mRegion;
        }

        public String getIdentityPoolId() {
            return mIdentityPoolId;
        }
    }
}
