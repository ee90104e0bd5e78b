/*
 * Collects login settings through chained setters and passes them as they are to a new LoginImpl
 * when createLoginImpl is called.
 */
package net.dalnovan.commons.session;

import java.util.List;

import net.dalnovan.commons.Login;
import net.dalnovan.commons.LoginBuilder;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.service.ApiErrorListener;
import net.dalnovan.commons.xml.XmlMessageEventListener;

public class LoginImplBuilder implements LoginBuilder {

    /**
     * No field is checked, so any setting left unset reaches LoginImpl as null.
     */
    private RuntimeType mType;
    private Role mRole;
    private ApiErrorListener mApiErrorListener;
    private List<XmlMessageEventListener> mInitialMessageListeners;
    private SessionListener mSessionListener;

    @Override
    public LoginBuilder setType(RuntimeType type) {
        mType = type;
        return this;
    }

    @Override
    public LoginBuilder setRole(Role role) {
        mRole = role;
        return this;
    }

    @Override
    public LoginBuilder setApiErrorListener(ApiErrorListener apiErrorListener) {
        mApiErrorListener = apiErrorListener;
        return this;
    }

    @Override
    public LoginBuilder setInitialMessageListeners(List<XmlMessageEventListener> initialMessageListeners) {
        mInitialMessageListeners = initialMessageListeners;
        return this;
    }

    @Override
    public LoginBuilder setSessionListener(SessionListener sessionListener) {
        mSessionListener = sessionListener;
        return this;
    }

    @Override
    public Login createLoginImpl() {
        // Every call builds a new LoginImpl. The listener list is passed by reference, so changes
        // made to that list later are seen by each instance built from it.
        return new LoginImpl(mType, mRole, mApiErrorListener, mInitialMessageListeners, mSessionListener);
    }
}
