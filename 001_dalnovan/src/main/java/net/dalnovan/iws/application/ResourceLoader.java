/*
 * Finds files relative to the folder that holds this class's code source, which is worked out once
 * when the class loads. Most lookups try that folder first and then its parent.
 * getExternalAssetPath goes through getAssetsSubPath, getResourceFile, getResourceUrl and
 * getResourcePath in turn. It turns a relative asset name into a file URL string, or null when the
 * file is in neither place. readApplicationFile and applicationFileExists look only in the install
 * folder itself.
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

public final class ResourceLoader
{
  private static final Log LOGGER = LogFactory.getLog(ResourceLoader.class);
  private static String sInstallPath;

  static
  {
    String locPath = ResourceLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    File f = new File(locPath);
    try
    {
      // The parent of the code-source location is used. A '+' is escaped as %2B first, so the
      // decoder keeps it as a plus and does not turn it into a space. If decoding fails,
      // sInstallPath stays null and every path below starts with "null".
      sInstallPath = URLDecoder.decode(f.getParentFile().getPath().replace("+", "%2B"), "UTF-8");
      LOGGER.info("Using install path as: " + sInstallPath);
    }
    catch (UnsupportedEncodingException e)
    {
      LOGGER.error("Unable to get install location!", e);
    }
  }

  private ResourceLoader()
  { }

  public static String getInstallPath()
  {
    return sInstallPath;
  }

  // The "external" assets folder is either directly in the install path (".")
  // or one level above it ("..")
  public static String getAssetsSubPath()
  {
    String subPath = ".";
    File testFile = new File(getInstallPath() + File.separator + "external");
    if(!testFile.exists())
      subPath = "..";
    return subPath;
  }

  public static String getExternalAssetsSubPath()
  {
    return getAssetsSubPath() + File.separator + "external";
  }

  public static File getResourceFile(String resourcePath)
  {
    // The file is tried under the install folder, then one level up. If it is in neither place the
    // method returns null, so callers must check for null.
    File f = new File(getInstallPath() + File.separator + resourcePath);
    if(!f.exists())
      f = new File(getInstallPath() + File.separator + ".." + File.separator + resourcePath);
    if(!f.exists())
      f = null;
    return f;
  }

  public static URL getResourceUrl(String path)
  {
    File resourceFile = getResourceFile(path);
    URL url = null;
    if(resourceFile != null)
    {
      try
      {
        // The file: URL built here becomes the string that getResourcePath returns.
        url = resourceFile.toURI().toURL();
      }
      catch (MalformedURLException e)
      {
        LOGGER.error("Malformed file path", e);
      }
    }
    return url;
  }

  public static String getResourcePath(String resourcePath)
  {
    URL url = getResourceUrl(resourcePath);
    String path = null;
    if(url != null)
      path = url.toString();
    return path;
  }

  public static String getExternalAssetPath(String relPath)
  {
    // Say install/external is missing. Then "a.png" becomes "../external/a.png". getResourceFile
    // tries install/../external/a.png, then install/../../external/a.png.
    return getResourcePath(getExternalAssetsSubPath() + File.separator + relPath);
  }

  /**
   * Reads and returns the contents of a file relative to the application.
   *
   * @param filePath relative path name to the file
   * @return contents of the file
   */
  public static String readApplicationFile(String filePath)
  {
    // This stays empty if the file is missing or a read fails part way. The error is only logged.
    String contents = "";

    File file = new File(getInstallPath() + File.separator + filePath);
    StringBuilder sb = new StringBuilder();
    try
    {
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
      String str;
      while ((str = br.readLine()) != null)
      {
        // Each line gets the platform's line separator. So line endings follow the platform, and
        // non-empty contents always end with a separator.
        sb.append(str).append(System.lineSeparator());
      }
      br.close();
      contents = sb.toString();
    }
    catch (FileNotFoundException e)
    {
      LOGGER.error("Unable to find file '" + file.getAbsolutePath() + "'", e);
    }
    catch (IOException e)
    {
      LOGGER.error("Error reading file '" + file.getAbsolutePath() + "'", e);
    }

    return contents;
  }

  /**
   * Determines if a file relative to the application exists
   *
   * @param filePath relative path name to the file
   * @return true if the file exists
   */
  public static boolean applicationFileExists(String filePath)
  {
    boolean exists = false;
    // Only the install folder is checked here. Unlike getResourceFile, there is no fallback to the
    // parent folder.
    File file = new File(getInstallPath() + File.separator + filePath);
    if (file.exists())
      exists = true;
    return exists;
  }
}
