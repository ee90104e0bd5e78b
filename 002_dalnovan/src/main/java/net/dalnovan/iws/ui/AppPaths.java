/*
 * Resolves files relative to the directory holding the running code source, computed once in the
 * static initializer. Lookups try the install directory, its parent and its grandparent in that
 * order. The external directory is found the same way, but as a relative prefix that callers join
 * back onto the install path. readFileText and findFileUrlString build on findFile, returning
 * empty text or null when nothing is found.
 */
package net.dalnovan.iws.ui;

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

public final class AppPaths {
    private static final Log log = LogFactory.getLog(AppPaths.class);

    private static String installPath = null;

    static {
        // The code source's parent becomes the install path after URL decoding, e.g. a jar at
        // /opt/app/lib/app.jar gives /opt/app/lib, with %20 turned into a space.
        String jarLocation = AppPaths.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        File installLocation = new File(jarLocation);
        try {
            installPath = URLDecoder.decode(installLocation.getParentFile().getPath(), "UTF-8");
            if (log.isInfoEnabled())
                log.info("Using install path as: " + installPath);
        } catch (UnsupportedEncodingException e) {
            log.error("Unable to get install location!", e);
        }
    }

    private AppPaths() { /* Never instantiated. */}

    public static String getInstallPath() {
        return installPath;
    }

    /**
     * Returns a relative prefix, not a path: . if install/external exists, .. if
     * install/../external exists, otherwise ../.. without checking it.
     */
    public static String getExternalBase() {
        String base = ".";

        File f = new File(installPath + File.separator + "external");
        if (!f.exists()) {

            base = "..";
            f = new File(installPath + File.separator + ".." + File.separator + "external");
            if (!f.exists()) {
                base = ".." + File.separator + "..";
            }

        }

        return base;
    }

    public static String getExternalDir() {
        return getExternalBase() + File.separator + "external";
    }

    /**
     * Returns the first existing file among install/filename, install/../filename and
     * install/../../filename, or null if none exists.
     */
    public static File findFile(String filename) {
        // First, check the install directory.
        File file = new File(installPath + File.separator + filename);
        if (!file.exists()) {
            // Next, check the parent directory.
            file = new File(installPath + File.separator + ".." + File.separator + filename);
            if (!file.exists()) {
                // Next, check the parent's parent directory.
                file = new File(installPath + File.separator + ".." + File.separator + ".." + File.separator + filename);
                if (!file.exists()) {
                    return null;
                }
            }
        }
        return file;
    }

    public static URL findFileUrl(String file) {
        File f = findFile(file);
        URL url = null;
        if (f != null) {
            try {
                url = f.toURI().toURL();
            } catch (MalformedURLException e) {
                log.error("Malformed file path", e);
            }
        }
        return url;
    }

    public static String findFileUrlString(String file) {
        // findFile searches parent levels again, e.g. with base .. it tries
        // install/../external/file, then install/../../external/file, then
        // install/../../../external/file.
        URL url = findFileUrl(getExternalDir() + File.separator + file);
        // Note that without further checks, the caller must ensure the returned string is not null
        //  before attempting to use it.
        String strUrl = null;
        if (url != null) {
            strUrl = url.toString();
        }
        return strUrl;
    }

    public static String readFileText(String name) {
        FileInputStream inputStream;
        BufferedReader bufferedReader;

        // The empty string, never null, is returned when the file is missing or cannot be read.
        String result = "";
        File file = AppPaths.findFile(name);
        if (file == null) {
            if (log.isErrorEnabled()) {
                log.error("Unable to find file '" + name + '\'');
            }
            return result;
        }
        StringBuilder stringBuilder = new StringBuilder();

        try {
            inputStream = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips terminators, so every line, the last included, gets the platform
                // separator; CRLF input read on Linux comes back with LF.
                stringBuilder.append(line).append(System.lineSeparator());
            }

            bufferedReader.close();

            result = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            if (log.isErrorEnabled()) {
                log.error("Unable to find file '" + file.getAbsolutePath() + '\'', e);
            }
        } catch (IOException e) {
            if (log.isErrorEnabled()) {
                log.error("Error reading file '" + file.getAbsolutePath() + '\'', e);
            }
        }
        return result;
    }

    public static boolean fileExists(String filename) {
        boolean result = false;
        // Unlike findFile, only the install directory itself is checked, not its parents.
        File f = new File(installPath + File.separator + filename);
        if (f.exists()) {
            result = true;
        }
        return result;
    }
}
