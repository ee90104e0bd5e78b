/*
 * Holds the values collected by EdgeContextBuilder and reports whether they are complete. Setters
 * return this for chaining. The two checks keep the required managers apart from the optional
 * converter, which starts out non-null.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import net.dalnovan.ffmpeg_controller.StringConverter;
import net.dalnovan.iws_desktop_context.context.ActivityLogger;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

class EdgeContextParameters {
    private PreferenceManager mPreferenceManager;
    private RuntimeManager mRuntimeManager;
    private ActivityLogger mActivityLogger;
    /**
     * Defaults to returning its input unchanged, so a builder that never sets a converter still
     * passes isOptionalConfigured.
     */
    private StringConverter mStringConverter = rtspUrl -> rtspUrl;

    PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    EdgeContextParameters setPreferenceManager(PreferenceManager preferenceManager) {
        mPreferenceManager = preferenceManager;
        return this;
    }

    RuntimeManager getRuntimeManager() {
        return mRuntimeManager;
    }

    EdgeContextParameters setRuntimeManager(RuntimeManager runtimeManager) {
        mRuntimeManager = runtimeManager;
        return this;
    }

    ActivityLogger getActivityLogger() {
        return mActivityLogger;
    }

    EdgeContextParameters setActivityLogger(ActivityLogger activityLogger) {
        mActivityLogger = activityLogger;
        return this;
    }

    EdgeContextParameters setOptionalFfmpegStringConverter(StringConverter stringConverter) {
        mStringConverter = stringConverter;
        return this;
    }

    StringConverter getStringConverter() {
        return mStringConverter;
    }

    /**
     * True only when the preference manager, runtime manager and activity logger are all non-null.
     */
    boolean isRequiredConfigured() {
        boolean configured = true;
        if (mPreferenceManager == null || mRuntimeManager == null || mActivityLogger == null) {
            configured = false;
        }

        return configured;
    }

    /**
     * Can be false only if a caller explicitly set the converter to null, replacing the default.
     */
    boolean isOptionalConfigured() {
        boolean configured = true;
        if (mStringConverter == null) {
            configured = false;
        }
        return configured;
    }
}
