/*
 * Names bundled sound files by relative path and resolves each through AppPaths.findFile into a
 * file URL.
 */
package net.dalnovan.iws.app;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.dalnovan.iws.ui.AppPaths;

public enum SoundEffect {
  AUDIO_MOTO_SOUND("sounds/motoSound.wav"),
  AUDIO_NEW_MSG("sounds/newmsg.wav");

  private final String path;

  SoundEffect(String path) {
    this.path = path;
  }

  public final URL getUrl() {
    try {
      File f = AppPaths.findFile(path);
      return f.toURI().toURL();
    } catch (MalformedURLException ex) {
      // A malformed URL surfaces as an IllegalArgumentException naming the relative path.
      throw new IllegalArgumentException("Sound file not found [" + path + "]", ex);
    }
  }
}
