/*
 * Answers runtime questions for the desktop client: install and asset paths, sound files, update
 * settings, version, locale and the path of the launching executable. Values come from three
 * places: the SystemArgs passed in, user Preferences looked up from ApplicationContext, and the
 * location of the running code. Update settings fall back to built-in defaults when no preference
 * is stored. The executable path is computed once and cached.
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
 * Manages the runtime environment, provides info about the current running
 * instance.
 */
public class RuntimeManagerImpl implements RuntimeManager {
    /**
     * Cached result of getApplicationExecutable; null means it has not been computed yet.
     */
    private Logger LOGGER = LogManager.getLogger(RuntimeManagerImpl.class);
    private String mExePath;
    private final SystemArgs mSystemArgs;

    public RuntimeManagerImpl(SystemArgs systemArgs) {
        mSystemArgs = systemArgs;
    }

    public String getFfmpegDir() {
        // Joins the install path and the external assets subpath with "/".
        return ResourceLoader.getInstallPath() + "/" + ResourceLoader.getExternalAssetsSubPath();
    }

    @Override
    public boolean isLocalEpswRuntime() {
        return mSystemArgs.isLocalInstance();
    }

    @Override
    public URL getSoundFile(SoundFile soundFile) {
        File file = null;
        // Only the two listed sounds map to files under "sounds/".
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

    public String getUpdateRepoUrl() {
        Preferences preferences = ApplicationContext.get(Preferences.class);
        // Built-in default, replaced only by a non-empty "update.repo.url" preference.
        String url = "https://updates.example/Downloads/JavaClient/update.json";

        if ((preferences != null)) {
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
        String version = "";

        // The implementation version comes from the jar manifest, so a run without one yields the
        // empty string.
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

        if ((preferences != null)) {
            String temp = preferences.getPreference("update.config", "update.channel");
            if (!StringUtils.isEmpty(temp)) {
                // The stored text must exactly match an UpdateChannel constant name, or valueOf
                // throws IllegalArgumentException. With no preference the channel is RELEASE.
                channel = UpdateChannel.valueOf(temp);
            }
        }

        return channel;
    }

    @Override
    public Locale getLocale() {
        Preferences preferences = ApplicationContext.get(Preferences.class);
        String country = preferences.getPreference("application.ui", "localization.country");
        String lang = preferences.getPreference("application.ui", "localization.lang");

        Locale locale = I18N.getDefaultLocale();
        // Both language and country must be set; if either is empty, the I18N default locale is
        // used.
        if (!StringUtils.isEmpty(country) && !StringUtils.isEmpty(lang)) {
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

    public String getApplicationName() {
        return I18N.get("main_title_edge_iws");
    }

    public String getApplicationExecutable() {
        // The result is computed only on the first call. An empty result is cached too, so a
        // failed lookup is not retried.
        if (mExePath == null) {
            try {
                if (OSValidator.isWindows()) {
                    File file = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());

                    // The code source is the jar file. Its relative location inside the install
                    // folder is replaced by the executable's file name.
                    mExePath = file.getAbsolutePath().replace("app\\project-jfx.jar", "Dalnovan Edge IWS.exe");
                } else if (OSValidator.isMac()) {
                    mExePath = getMacApplicationPath();
                } else {
                    LOGGER.warn("No known executable path for current OS");
                    mExePath = "";
                }
            } catch (URISyntaxException e) {
                mExePath = "";
            }
        }

        return mExePath;
    }

    public String getLogFile() {
        return mSystemArgs.getLogDirectory() + File.separator + "pjsip.log";
    }

    /**
     * Keeps every "/"-separated element of the code-source path up to and including the first one
     * ending in ".app", then joins them back with "/". For a path with no ".app" in it, the result
     * is empty.
     */
    private String getMacApplicationPath() throws URISyntaxException {
        File file = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        String exePath;
        if (file.getAbsolutePath().contains(".app")) {
            String[] applicationPath = file.getAbsolutePath().split("/");

            List<String> directories = new ArrayList<>();
            if (applicationPath.length > 0) {
                for (String directory : applicationPath) {
                    directories.add(directory);
                    if (directory.endsWith(".app")) {
                        break;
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
