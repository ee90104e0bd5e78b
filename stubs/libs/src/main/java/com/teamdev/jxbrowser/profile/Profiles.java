// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.profile;

/** The profiles of an engine; WebView has one. */
public final class Profiles {

    private final Profile mDefaultProfile = new Profile();

    public Profile defaultProfile() {
        return mDefaultProfile;
    }
}
