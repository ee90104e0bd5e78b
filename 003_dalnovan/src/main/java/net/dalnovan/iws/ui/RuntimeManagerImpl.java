/*
 * Answers runtime questions for the desktop context from three sources: the parsed SystemArgs, the
 * Preferences registered in ApplicationContext, and the location and manifest of the code's own
 * jar. Preference-backed values fall back to built-in defaults when no Preferences instance is
 * registered or the entry is empty. The executable path is computed once and kept in mExePath.
 */
package net.dalnovan.iws.ui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.update.UpdateChannel;
import net.dalnovan.iws_desktop_context.context.OSValidator;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.SoundFile;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of RuntimeManager to provide information about the runtime environment.
 */
public class RuntimeManagerImpl implements RuntimeManager {

    private final SystemArgs mSystemArgs;
    private final Logger LOGGER = LogManager.getLogger(RuntimeManagerImpl.class);
    /**
     * Cache for getApplicationExecutable; an empty string is cached as well, so a failed lookup is
     * not repeated.
     */
    private String mExePath;

    public RuntimeManagerImpl(SystemArgs systemArgs) {
        mSystemArgs = systemArgs;
    }

    public String getFfmpegDir() {
        return ResourceLoader.getInstallPath() + "/" + ResourceLoader.getExternalAssetsSubPath();
    }

    @Override
    public boolean isLocalEpswRuntime() {
        return mSystemArgs.isLocalInstance();
    }

    @Override
    public URL getSoundFile(SoundFile soundFile) {
        File file = null;
        // Only the two listed sounds map to a file in the resource folder; any other value only
        // logs a warning.
        switch (soundFile) {
            case AUDIO_MOTO_SOUND:
                file = ResourceLoader.getResourceFile("sounds/motoSound.wav");
                break;
            case AUDIO_NEW_MSG:
                file = ResourceLoader.getResourceFile("sounds/newmsg.wav");
                break;
            default:
                LOGGER.warn("No audio file for " + soundFile);
                break;
        }

        URL url = null;
        try {
            url = file.toURI().toURL();
        } catch (MalformedURLException e) {
            LOGGER.error("Unable to get file", e);
        }
        return url;
    }

    /**
     * The "update.repo.url" entry of the "update.config" section replaces the built-in repository
     * URL; a null or empty entry keeps the default.
     */
    public String getUpdateRepoUrl() {
        Preferences preferences = ApplicationContext.get(Preferences.class);
        String url = "https://downloads.example/Downloads/JavaClient/update.json";
        if (preferences != null) {
            String temp = preferences.getPreference("update.config", "update.repo.url");
            if (!StringUtils.isEmpty(temp)) {
                url = temp;
            }
        }
        return url;
    }

    public String getUpdateDownloadLocation() {
        File file = new File(mSystemArgs.getRuntimeDirectory() + "/.updates");
        return file.getAbsolutePath();
    }

    @Override
    public String getVersion() {
        // Reads the Implementation-Version of this class's package, which normally comes from the
        // jar manifest, and returns an empty string when the package or the version is
        // unavailable.
        String version = "";
        Package applicationPackage = getClass().getPackage();

        if (applicationPackage != null) {
            version = getClass().getPackage().getImplementationVersion();
            if (version == null) {
                version = "";
                LOGGER.warn("Read null version, returning default");
            }
        }

        return version;
    }

    @Override
    public UpdateChannel getUpdateChannel() {
        Preferences preferences = ApplicationContext.get(Preferences.class);
        UpdateChannel channel = UpdateChannel.RELEASE;

        if (preferences != null) {
            String temp = preferences.getPreference("update.config", "update.channel");
            if (!StringUtils.isEmpty(temp)) {
                // valueOf needs the exact constant name and throws IllegalArgumentException for
                // any other text.
                channel = UpdateChannel.valueOf(temp);
            }
        }

        return channel;
    }

    /**
     * Uses the stored language and country only when both are non-empty, so lang "de" with country
     * "AT" gives de_AT. If either is missing, the vendor's default locale is used, or I18N's
     * default when the vendor has none.
     */
    @Override
    public Locale getLocale() {
        Preferences preferences = ApplicationContext.get(Preferences.class);

        String country = preferences.getPreference("application.ui", "localization.country");
        String lang = preferences.getPreference("application.ui", "localization.lang");
        Locale locale = I18N.getDefaultLocale();

        if (StringUtils.isEmpty(country) || StringUtils.isEmpty(lang)) {
            locale = mSystemArgs.getVendor().getDefaultLocale().orElse(locale);
        } else {
            locale = new Locale(lang, country);
        }

        return locale;
    }

    public boolean isIdeMode() {
        return false;
    }

    @Override
    public boolean isUseAutoUpdate() {
        return mSystemArgs.isUseAutoUpdate();
    }

    public String getUniqueApplicationId() {
        return "net.dalnovan.edge.iws";
    }

    @Override
    public String getApplicationName() { return mSystemArgs.getVendor().getAppName(mSystemArgs); }

    public String getApplicationExecutable() {
        if (mExePath == null) {
            try {
                if (OSValidator.isWindows()) {
                    // The "app\project-jfx.jar" tail of the jar's path is swapped for the
                    // executable's name beside it; a path without that text is returned unchanged.
                    File file = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
                    mExePath = file.getAbsolutePath().replace("app\\project-jfx.jar", "Dalnovan Edge IWS.exe");
                } else if (OSValidator.isMac()) {
                    mExePath = getMacApplicationPath();
                } else { // not supported
                    LOGGER.warn("No known executable path for current OS");
                    mExePath = "";
                }
            } catch (URISyntaxException e) {
                // A code location that cannot become a URI yields an empty path.
                mExePath = "";
            }
        }

        return mExePath;
    }

    /**
     * The pjsip.log file inside the log directory given on the command line.
     */
    public String getLogFile() {
        return mSystemArgs.getLogDirectory() + File.separator + "pjsip.log";
    }

    /**
     * Cuts the jar's absolute path after the first segment ending in .app, so a jar inside
     * Foo.app/Contents gives a path ending at Foo.app; a path without ".app" yields an empty
     * string.
     */
    private String getMacApplicationPath() throws URISyntaxException {
        File file = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        String exePath;
        if (file.getAbsolutePath().contains(".app")) {
            String applicationPath[] = file.getAbsolutePath().split("/");
            List<String> directories = new ArrayList<>();
            if (applicationPath.length > 0) {
                for (String directory : applicationPath) {
                    directories.add(directory);
                    if (directory.endsWith(".app")) {
                        break; // stop the path at the .app bundle directory
                    }
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (String directory : directories) {
                stringBuilder.append("/");
                stringBuilder.append(directory);
            }
            exePath = stringBuilder.toString();
        } else {
            exePath = "";
        }
        return exePath;
    }
}
