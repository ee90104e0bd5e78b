/*
 * Holds the raw fields of an OAuth token reply as Gson reads them from JSON, each mapped by
 * @SerializedName to its wire key. LoginHelper parses the access-token response body into this
 * class and at once calls toSafe, which passes all six values to Token.Builder.
 */
package net.dalnovan.eii.client.http;

import com.google.gson.annotations.SerializedName;

/**
 * This is used by Gson, do not change names
 */
public class TokenUnsafe {

    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("refresh_token")
    private String mRefreshToken;
    @SerializedName("scope")
    private String mScope;
    @SerializedName("id_token")
    private String mIdToken;
    @SerializedName("token_type")
    private String mTokenType;
    /**
     * Kept as a String, and toSafe passes it on as a String with no conversion here.
     */
    @SerializedName("expires_in")
    private String mExpiresIn;

    /**
     * Copies every field into a new Token through its builder; keys missing from the JSON leave
     * their field null, and that null is passed on as is.
     */
    public Token toSafe() {
        Token safe = new Token.Builder()
                .setExpiresIn(mExpiresIn)
                .setAccessToken(mAccessToken)
                .setIdToken(mIdToken)
                .setRefreshToken(mRefreshToken)
                .setTokenType(mTokenType)
                .setScope(mScope)
                .build();
        return safe;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
    public String getRefreshToken() {
        return mRefreshToken;
    }
    public void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }
    public String getScope() {
        return mScope;
    }
    public void setScope(String mScope) {
        this.mScope = mScope;
    }
    public String getIdToken() {
        return mIdToken;
    }
    public void setIdToken(String mIdToken) {
        this.mIdToken = mIdToken;
    }
    public String getTokenType() {
        return mTokenType;
    }
    public void setTokenType(String mTokenType) {
        this.mTokenType = mTokenType;
    }
    public String getExpiresIn() {
        return mExpiresIn;
    }
    public void setExpiresIn(String mExpiresIn) {
        this.mExpiresIn = mExpiresIn;
    }
}
