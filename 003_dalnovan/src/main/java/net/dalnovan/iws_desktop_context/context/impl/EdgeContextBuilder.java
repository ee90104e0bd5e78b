/*
 * Gathers the managers and logger an EdgeContext needs into an EdgeContextParameters. create
 * checks them, then builds and initializes an EdgeContextImpl with a fresh event handler from
 * EventHandlerFactory. Each setter returns the builder so calls can be chained.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import net.dalnovan.ffmpeg_controller.StringConverter;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandlerFactory;
import net.dalnovan.iws_desktop_context.context.ActivityLogger;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

public final class EdgeContextBuilder {
    private EdgeContextParameters mParameters;

    public EdgeContextBuilder() {
        mParameters = new EdgeContextParameters();
    }

    public EdgeContextBuilder setPreferenceManager(PreferenceManager preferenceManager) {
        mParameters.setPreferenceManager(preferenceManager);
        return this;
    }

    public EdgeContextBuilder setRuntimeManager(RuntimeManager runtimeManager) {
        mParameters.setRuntimeManager(runtimeManager);
        return this;
    }

    public EdgeContextBuilder setActivityLogger(ActivityLogger activityLogger) {
        mParameters.setActivityLogger(activityLogger);
        return this;
    }

    /**
     * Optional: if never called, the identity converter preset in EdgeContextParameters is used;
     * passing null here makes create fail.
     */
    public EdgeContextBuilder setOptionalFfmpegStringConverter(StringConverter stringConverter) {
        mParameters.setOptionalFfmpegStringConverter(stringConverter);
        return this;
    }

    public EdgeContext create() {
        // Missing required values give IllegalArgumentException, while a converter explicitly set
        // to null gives IllegalStateException.
        if (!mParameters.isRequiredConfigured()) {
            throw new IllegalArgumentException("Must provide non null values for PreferenceManager, RuntimeManager and ActivityManager");
        }

        if (!mParameters.isOptionalConfigured()) {
            throw new IllegalStateException("Invalid optional value set. Check to make sure you aren't passing null. A default will be provided");
        }

        // initialize runs before the context is returned, so callers always receive an initialized
        // context.
        EdgeContextImpl impl =  new EdgeContextImpl(mParameters, EventHandlerFactory.create());
        impl.initialize();
        return impl;
    }
}
