/*
 * One ICE server entry as read by Gson: url, username and credential. getStunUrl gives the url
 * without its scheme. toString masks the username and credential, while toJson and equality use
 * all three fields.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class IceServer {
    @SerializedName("credential") private String mCredential;
    @SerializedName("url") private String mUrl;
    @SerializedName("username") private String mUsername;

    public String getCredential() {
        return mCredential;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getStunUrl() {
        // The prefix test ignores case; for example, "STUN:host:3478" gives "host:3478", and a url
        // with any other scheme is returned unchanged. The url must not be null here.
        if (mUrl.toLowerCase().startsWith("stun:")) {
            return mUrl.substring("stun:".length());
        }

        return mUrl;
    }

    public String getUsername() {
        return mUsername;
    }

    @Override
    public String toString() {
        return "IceServer{" +
                "mCredential='omitted" + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mUsername='omitted" + '\'' +
                '}';
    }

    public String toJson() {
        // Unlike toString, this writes the credential and username in clear.
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCredential, mUrl, mUsername);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IceServer) {
            IceServer that = (IceServer)other;
            return Objects.equals(mCredential, that.mCredential) &&
                    Objects.equals(mUrl, that.mUrl) &&
                    Objects.equals(mUsername, that.mUsername);
        }
        return false;
    }
}
