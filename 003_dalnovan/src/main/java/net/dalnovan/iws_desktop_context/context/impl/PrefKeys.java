/*
 * Holds the preference file name and the key strings as constants, so all callers share one
 * spelling of each key.
 */
package net.dalnovan.iws_desktop_context.context.impl;

public final class PrefKeys {
    public static final String FILE_CONFIG = "configuration";

    public static final String KEY_DEBUG = "application.debug";
    public static final String KEY_VIDEO_AUTOPLAY = "menu.autoplay.selected";
    public static final String KEY_PREFER_EMBEDDED_VIDEO_DISPLAY = "menu.prefer.embedded.video.display";
    public static final String KEY_MISSED_INVITES = "menu.missedinvites.selected";
    public static final String KEY_PROCEED_TONE_VOLUME = "tx.proceed.tone.volume";
    public static final String KEY_TEXT_SCALE_SIZE = "text.scale.size";
    public static final String KEY_TIME_ZONE_ID = "time.zone.id";
    public static final String KEY_LOCATION_SHARE = "location.share.value";
    public static final String KEY_LOCATION_SUPPRESS_PROMPT = "location.suppress.prompt";
    public static final String KEY_FORCE_RECONNECT = "force.reconnect";
    public static final String KEY_PREVENT_SYSTEM_SLEEP = "prevent.system.sleep";
    public static final String KEY_AUDIO_CAPTURE_DEVICE = "audio.capture.device";
    public static final String KEY_AUDIO_PLAYBACK_DEVICE = "audio.playback.device";
    public static final String KEY_USB_PTT_VENDOR_ID = "usb.ptt.vendor.id";
    public static final String KEY_USB_PTT_PRODUCT_ID = "usb.ptt.product.id";
    /**
     * Unlike the other keys, this one ends in a dot.
     */
    public static final String KEY_AUTO_HIDE_PANEL = "auto.hide.panel.";

    /**
     * The private constructor stops the class from being instantiated; it exists only for its
     * constants.
     */
    private PrefKeys() {
    }
}
