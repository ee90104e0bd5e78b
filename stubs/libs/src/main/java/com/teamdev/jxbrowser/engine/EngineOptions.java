// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Settings for a new engine. Of these WebView uses the user data directory (where pages keep
 * local storage); the Chromium settings are kept but have nothing to act on.
 */
public final class EngineOptions {

    private final RenderingMode mRenderingMode;
    private final PasswordStore mPasswordStore;
    private final List<String> mSwitches;
    private final Path mChromiumDir;
    private final Path mUserDataDir;
    private final Integer mRemoteDebuggingPort;
    private final String mGoogleApiKey;

    private EngineOptions(Builder builder) {
        mRenderingMode = builder.mRenderingMode;
        mPasswordStore = builder.mPasswordStore;
        mSwitches = Collections.unmodifiableList(new ArrayList<>(builder.mSwitches));
        mChromiumDir = builder.mChromiumDir;
        mUserDataDir = builder.mUserDataDir;
        mRemoteDebuggingPort = builder.mRemoteDebuggingPort;
        mGoogleApiKey = builder.mGoogleApiKey;
    }

    public static Builder newBuilder(RenderingMode renderingMode) {
        return new Builder(renderingMode);
    }

    public Optional<Path> userDataDir() {
        return Optional.ofNullable(mUserDataDir);
    }

    public static final class Builder {

        private final RenderingMode mRenderingMode;
        private PasswordStore mPasswordStore;
        private final List<String> mSwitches = new ArrayList<>();
        private Path mChromiumDir;
        private Path mUserDataDir;
        private Integer mRemoteDebuggingPort;
        private String mGoogleApiKey;

        private Builder(RenderingMode renderingMode) {
            mRenderingMode = renderingMode;
        }

        public Builder passwordStore(PasswordStore passwordStore) {
            mPasswordStore = passwordStore;
            return this;
        }

        public Builder addSwitch(String browserSwitch) {
            mSwitches.add(browserSwitch);
            return this;
        }

        public Builder chromiumDir(Path chromiumDir) {
            mChromiumDir = chromiumDir;
            return this;
        }

        public Builder userDataDir(Path userDataDir) {
            mUserDataDir = userDataDir;
            return this;
        }

        public Builder remoteDebuggingPort(int port) {
            mRemoteDebuggingPort = port;
            return this;
        }

        public Builder googleApiKey(String apiKey) {
            mGoogleApiKey = apiKey;
            return this;
        }

        public EngineOptions build() {
            return new EngineOptions(this);
        }
    }
}
