/*
 * Named pairs of video frame width and height, with 1280x720 as the default and 1920x1080 as the
 * extended profile.
 */
package net.dalnovan.iws.video;

import org.apache.commons.lang3.StringUtils;

public enum VideoProfile {
    PROFILE_42E01F("PROFILE_42E01F", 1280, 720),
    PROFILE_42E01F_EXTENDED("PROFILE_42E01F_EXTENDED",1920, 1080);
    
    private final String name;
    private final int width;
    private final int height;

    VideoProfile(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
    
    public static VideoProfile getDefault() {
        return PROFILE_42E01F;
    }

    /**
     * Matches by the stored name using null-safe equality; a null or unrecognised name yields the
     * default, so the method never returns null.
     */
    public static VideoProfile fromName(String name) {
        if (name == null) {
        	return PROFILE_42E01F;
        }
        for (VideoProfile profile : VideoProfile.values()) {
            if (StringUtils.equals(profile.name, name)) {
                return profile;
            }
        }

        return getDefault();
    }

    public final String getName() {
        return name;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
