/*
 * Collects the URL, runtime type, requested role, credentials and Base64 encoder through chained
 * setters, then builds a ConnectionServerAuthentication from them. Setters can be called in any
 * order; any value left unset is passed on as null.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.Base64Encoder;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.http.RestURL;
import net.dalnovan.commons.http.RestUrlImpl;
import net.dalnovan.commons.util.InputOutputImpl;

/**
 *  Builder for the ConnectionServerAuthentication class
 */
public class ConnectionServerAuthenticationBuilder
{

    private RestURL mUrl;

    private RuntimeType mType;

    private Role mRequestedRole;

    private String mUsername;

    private String mPassword;
    
    private Base64Encoder mBase64;

    /**
     * The URL string is turned into a RestUrlImpl immediately, so a LoginException from that
     * conversion surfaces here rather than at build time.
     */
    public ConnectionServerAuthenticationBuilder setUrl(String url) throws LoginException
    {
        mUrl = new RestUrlImpl(url);

        return this;
    }

    public ConnectionServerAuthenticationBuilder setType(RuntimeType type)            {
        mType = type;

        return this;
    }

    public ConnectionServerAuthenticationBuilder setRequestedRole(Role role) {
        mRequestedRole = role;
        return this;
    }

    public ConnectionServerAuthenticationBuilder setUserCredentials(String username, String password)
    {
        mUsername = username;
        mPassword = password;

        return this;
    }
    
    public ConnectionServerAuthenticationBuilder setBase64Encoder(Base64Encoder base64) {
        mBase64 = base64;
        return this;
    }

    /**
     * Each call creates a new instance with its own InputOutputImpl, reading the builder's fields
     * as they are at that moment.
     */
    public ConnectionServerAuthentication createConnectionServerAuthentication()
    {
        return new ConnectionServerAuthentication (mUsername, mPassword, mUrl, mRequestedRole, mType,
            new InputOutputImpl(), mBase64);
    }

}
