/*
 * Holds the four shared collaborators an API class needs, namely client auth, the HTTP client
 * wrapper, the REST callback and the environment, so one object can be handed to each API
 * constructor. BaseApi reads every field through these getters on each call.
 */
package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.wrapper.HttpClient;

public class ApiBundle {

    private final ClientAuth mClientAuth;
    private final HttpClient mHttp;
    private final RestCallback mRestCallback;
    private final Environment mEnvironment;

    public ApiBundle(ClientAuth clientAuth, HttpClient okHttpClient, RestCallback restCallback, Environment environ) {
        mClientAuth = clientAuth;
        mHttp = okHttpClient;
        mRestCallback = restCallback;
        mEnvironment = environ;
    }

    public ClientAuth getClientAuth() {
        return mClientAuth;
    }

    public HttpClient getHttp() {
        return mHttp;
    }

    public RestCallback getRestCallback() {
        return mRestCallback;
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }
}
