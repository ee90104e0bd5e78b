/*
 * Bundles what a login needs (credentials, the login and session listeners, the API error listener
 * and a list of initial event listeners) into one immutable object that can be passed along and
 * reused. Every reference, the list included, is stored exactly as passed, so changes the caller
 * later makes to that list stay visible through getInitialListeners.
 */
package net.dalnovan.iws_desktop_context.context.extra;

import java.util.List;

import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.impl.task.LoginListener;

/**
 * This object will hold onto different login components such as the credentials, listeners
 * etc. when we do a login action.
 *
 */
public class LoginComponents {

    private final LoginCredentials mLoginCredentials;

    private final LoginListener mLoginListener;

    private final SessionListener mSessionListener;

    private final GlobalApiErrorListener mErrorListener;

    private final List<XmlMessageEventListener> mInitialListeners;

    public LoginComponents(LoginCredentials loginCredentials, LoginListener loginListener,
                           SessionListener sessionListener, GlobalApiErrorListener errorListener,
                           List<XmlMessageEventListener> initialListeners) {
        mLoginCredentials = loginCredentials;
        mLoginListener = loginListener;
        mSessionListener = sessionListener;
        mErrorListener = errorListener;
        mInitialListeners = initialListeners;
    }

    public LoginCredentials getLoginCredentials() {
        return mLoginCredentials;
    }

    public LoginListener getLoginListener() {
        return mLoginListener;
    }

    public SessionListener getSessionListener() {
        return mSessionListener;
    }

    public GlobalApiErrorListener getErrorListener() {
        return mErrorListener;
    }

    public List<XmlMessageEventListener> getInitialListeners() {
        return mInitialListeners;
    }

}
