/*
 * Constants naming the update config file and its repository and channel keys.
 */
package net.dalnovan.iws.ui.service;

public interface UpdatePref {
  String FILE_NAME = "update.config";
  String KEY_UPDATE_REPO = "update.repo.url";
  String KEY_UPDATE_CHANNEL = "update.channel";
}
