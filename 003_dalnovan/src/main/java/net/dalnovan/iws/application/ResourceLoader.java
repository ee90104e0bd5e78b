/*
 * Locates files next to the installed program. It derives an install directory from where its own
 * classes were loaded, then looks for a relative path there, one level up and two levels up, and
 * takes the first match that exists. Results come back as a File, a URL or a URL string, or are
 * read whole as UTF-8 text. External assets live under an "external" folder whose level is found
 * the same way.
 */
package net.dalnovan.iws.application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ResourceLoader {

    private static final Log LOGGER = LogFactory.getLog(ResourceLoader.class);

    /**
     * Directory containing the jar or class directory this class was loaded from; it is set once,
     * in the static block.
     */
    private static String sInstallPath;

    static {
        String codePath = ResourceLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath();

        File jarFile = new File(codePath);
        try {
            // URLDecoder would turn a literal plus in the path into a space, so pluses are escaped
            // before decoding; escapes such as %20 in the location become real characters.
            sInstallPath = URLDecoder.decode(jarFile.getParentFile().getPath().replace("+", "%2B"), "UTF-8");
            LOGGER.info("Using install path as: " + sInstallPath);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Unable to get install location!", e);
        }
    }

    private ResourceLoader() {
    }

    public static String getInstallPath() {
        return sInstallPath;
    }

    /**
     * Returns ".", ".." or "../.." relative to the install path; the last is returned without
     * checking that an external folder exists there.
     */
    public static String getAssetsSubPath() {
        String assetsSubPath = ".";
        File testDir = new File(getInstallPath() + File.separator + "external");
        if (!testDir.exists()) {
            assetsSubPath = "..";
            testDir = new File(getInstallPath() + File.separator + ".." + File.separator + "external");
            if (!testDir.exists()) {
                assetsSubPath = ".." + File.separator + "..";
            }
        }

        return assetsSubPath;
    }

    public static String getExternalAssetsSubPath() {
        return getAssetsSubPath() + File.separator + "external";
    }

    public static File getResourceFile(String path) {
        // Searches the install directory, then its parent, then its grandparent; null means none
        // of them holds the path.
        File file = new File(getInstallPath() + File.separator + path);
        if (!file.exists()) {
            file = new File(getInstallPath() + File.separator + ".." + File.separator + path);
            if (!file.exists()) {
                file = new File(getInstallPath() + File.separator + ".." + File.separator + ".." + File.separator + path);
                if (!file.exists()) {
                    file = null;
                }
            }
        }
        return file;
    }

    public static URL getResourceUrl(String path) {
        File file = getResourceFile(path);
        URL url = null;
        if (file != null) {
            try {
                url = file.toURI().toURL();
            } catch (MalformedURLException e) {
                LOGGER.error("Malformed file path", e);
            }
        }

        return url;
    }

    public static String getResourcePath(String path) {
        URL url = getResourceUrl(path);
        String resourcePath = null;
        if (url != null) {
            resourcePath = url.toString();
        }
        return resourcePath;
    }

    public static String getExternalAssetPath(String subPath) {
        // The result is a file: URL string, or null when the asset is not found.
        return getResourcePath(getExternalAssetsSubPath() + File.separator + subPath);
    }

    public static String readApplicationFile(String path) {
        // A missing or unreadable file is logged and gives an empty string, so callers cannot tell
        // it apart from an empty file.
        String text = "";

        File target = getResourceFile(path);
        if (target == null) {
            LOGGER.error("Unable to find file '" + path + "'");
            return text;
        }
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(target), StandardCharsets.UTF_8)
            );
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Every line, including the last, ends with the platform line separator, so LF and
                // CRLF input both come out in the system style.
                builder.append(line + System.lineSeparator());
            }
            bufferedReader.close();

            text = builder.toString();
        } catch (FileNotFoundException e) {
            LOGGER.error("Unable to find file '" + target.getAbsolutePath() + "'", e);
        } catch (IOException e) {
            LOGGER.error("Error reading file '" + target.getAbsolutePath() + "'", e);
        }

        return text;
    }

    public static boolean applicationFileExists(String path) {
        boolean exists = false;

        // Checks only the install directory itself, not the parent levels that getResourceFile
        // also searches.
        File target = new File(getInstallPath() + File.separator + path);
        if (target.exists()) {
            exists = true;
        }

        return exists;
    }
}
