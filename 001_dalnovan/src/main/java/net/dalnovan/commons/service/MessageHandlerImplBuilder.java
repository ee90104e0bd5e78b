/*
 * Collects the runtime type, error listener and session through chained setters that each return
 * this, then passes them unchanged to a new MessageHandlerImpl in createMessageHandlerImpl. A
 * setter that is never called leaves its argument null.
 */
package net.dalnovan.commons.service;

import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.session.EPSWSession;

public class MessageHandlerImplBuilder {
    private RuntimeType mType;
    private ApiErrorListener mListener;
    private EPSWSession mSession;

    public MessageHandlerImplBuilder(){
        // Do Nothing
    }
    public MessageHandlerImplBuilder setType(RuntimeType type){
        this.mType = type;
        return this;
    }
    public MessageHandlerImplBuilder setListener(ApiErrorListener listener){
        this.mListener = listener;
        return this;
    }
    public MessageHandlerImplBuilder setSession(EPSWSession session){
        this.mSession = session;
        return this;
    }
    public MessageHandlerImpl createMessageHandlerImpl(){
        return new MessageHandlerImpl(mType,mListener,mSession);
    }
}
