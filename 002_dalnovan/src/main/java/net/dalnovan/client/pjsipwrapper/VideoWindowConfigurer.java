/*
 * Contract for preparing an outgoing preview window and an incoming video window on a PJSUA2
 * endpoint. Each call also receives an untyped optional object and a Disposer on which the
 * implementation registers its teardown action, plus an onDispose callback.
 */
package net.dalnovan.client.pjsipwrapper;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;

public interface VideoWindowConfigurer {

    interface Disposer {
        void setOnDispose(Runnable onDisposeRunnable);
    }

    void prepareOutWindow(Endpoint endpoint,
                          VideoPreview videoPreview,
                          Object objectOptional,
                          VideoWindowConfigurer.Disposer disposer,
                          Runnable onDispose) throws Exception;

    void prepareInWindow(Endpoint endpoint,
                         VideoWindow videoWindow,
                         Object objectOptional,
                         VideoWindowConfigurer.Disposer disposer,
                         Runnable onDispose) throws Exception;
}
