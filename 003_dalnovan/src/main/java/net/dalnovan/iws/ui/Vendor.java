/*
 * Bundles each vendor's branding: appliance and Edge display names, an optional default locale,
 * image resource paths and whether a splash screen is shown. SystemArgs turns the VENDOR option
 * into a constant through safeParse, and getAppName picks one of the two names using that same
 * SystemArgs. Getters for values that some constant leaves null return Optional, while the window,
 * tray and alert icon getters return the stored path directly.
 */
package net.dalnovan.iws.ui;

import java.util.Locale;
import java.util.Optional;

import static java.util.Optional.ofNullable;

/**
 * Each constant passes its fourteen constructor arguments in the order of the fields below; a new
 * vendor must supply all of them.
 */
public enum Vendor {
    DALNOVAN(
            "Example IWS",
            "Example Edge IWS",
            null,
            "/images/branding/super-m/normal/png/512x512.png",
            "/images/branding/system_tray/menu-bar-icon-red-reverse.png",
            "/images/branding/system_tray/menu-bar-icon-black-reverse.png",
            "images/branding/splash/edge_iws_splash.png",
            "images/branding/splash/iws_splash.png",
            true,
            "/images/branding/edge_logo.png",
            "/images/dialog_alerts/dalnovan.png",
            "/images/dialog_alerts/dalnovan.png",
            "/images/ml_embossed_logo.png",
            "/images/irapp.png"
    ),
    /**
     * Leaves the splash images, login header, workspace backdrop and irapp logo null and turns the
     * splash off, so code using this constant receives empty Optionals from those getters.
     */
    SAVRONIK(
            "GMS",
            "Edge GMS",
            null,
            "/images/branding/vendor_savronik/gms-icon.png",
            "/images/branding/vendor_savronik/gms-icon.png",
            "/images/branding/vendor_savronik/gms-icon-gray.png",
            null,
            null,
            false,
            null,
            "/images/branding/vendor_savronik/gms-icon.png",
            "/images/branding/vendor_savronik/gms-icon.png",
            null,
            null
    );

    private final String mApplianceName;
    private final String mEdgeName;
    /**
     * Null for both constants, so getDefaultLocale is currently empty for every vendor.
     */
    private final Locale mDefaultLocale;
    private final String mWindowIcon;
    private final String mTrayConnected;
    private final String mTrayDisconnected;
    private final String mSplashEdge;
    private final String mSplashAppliance;
    private final boolean mShowSplash;
    private final String mLoginHeader;
    private final String mHelpAboutImage;
    private final String mAppAlertImage;
    private final String mWorkspaceBackdrop;
    private final String mIrappLogo;


    Vendor(String applianceName, String edgeName, Locale locale, String windowIcon, String trayConnected, String trayDisconnected,
           String splashEdge, String splashAppliance, boolean showSplash, String loginHeader, String helpAbout,
           String appAlertImage, String workspaceBackdrop, String irappLogo) {
        mApplianceName = applianceName;
        mEdgeName = edgeName;
        mDefaultLocale = locale;
        mWindowIcon = windowIcon;
        mTrayConnected = trayConnected;
        mTrayDisconnected = trayDisconnected;
        mSplashEdge = splashEdge;
        mSplashAppliance = splashAppliance;
        mShowSplash = showSplash;
        mLoginHeader = loginHeader;
        mHelpAboutImage = helpAbout;
        mAppAlertImage = appAlertImage;
        mWorkspaceBackdrop = workspaceBackdrop;
        mIrappLogo = irappLogo;
    }

    /**
     * Uppercases with Locale.ROOT so "dalnovan" matches whatever the default locale is. An unknown
     * name's IllegalArgumentException is rethrown wrapped in a checked Exception, which forces
     * callers such as Builder.setOptionValue to handle it. A null value raises
     * NullPointerException from toUpperCase, which the catch does not wrap.
     */
    public static Vendor safeParse(String value) throws Exception {
        try {
            return Vendor.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Exception(e);
        }
    }

    public String getApplianceName() {
        return mApplianceName;
    }

    public String getEdgeName() {
        return mEdgeName;
    }

    /**
     * With DALNOVAN, a set host gives "Example IWS" and no host gives "Example Edge IWS".
     */
    public String getAppName(SystemArgs systemArgs) {
        return systemArgs.isLocalInstance() ? getApplianceName() : getEdgeName();
    }

    public Optional<Locale> getDefaultLocale() {
        return ofNullable(mDefaultLocale);
    }

    public String getWindowIcon() {
        return mWindowIcon;
    }

    public String getTrayConnectedIcon() {
        return mTrayConnected;
    }

    public String getTrayDisconnectedIcon() {
        return mTrayDisconnected;
    }

    /**
     * Empty for SAVRONIK, which has no splash images.
     */
    public Optional<String> getSplashEdge() {
        return ofNullable(mSplashEdge);
    }

    public Optional<String> getSplashAppliance() {
        return ofNullable(mSplashAppliance);
    }

    public boolean isShowSplash() {
        return mShowSplash;
    }

    public Optional<String> getLoginHeader() {
        return ofNullable(mLoginHeader);
    }

    public Optional<String> getHelpAboutImage() {
        return ofNullable(mHelpAboutImage);
    }

    public String getAppAlertImage() {
        return mAppAlertImage;
    }

    public Optional<String> getWorkspaceBackdropImage() {
        return ofNullable(mWorkspaceBackdrop);
    }

    public Optional<String> getIrappImage() {
        return ofNullable(mIrappLogo);
    }
}
