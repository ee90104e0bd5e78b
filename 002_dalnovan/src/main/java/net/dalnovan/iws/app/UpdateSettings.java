/*
 * Adapts the application session to the update client. The UpdateProperties methods read version,
 * locale, channel, repository and download location from the session. The UpdateEvent callbacks
 * republish each update result, status change and download percentage as an event on the bus. No
 * state is kept beyond the session and the bus.
 */
package net.dalnovan.iws.app;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.dalnovan.client.update.Status;
import net.dalnovan.client.update.UpdateCandidate;
import net.dalnovan.client.update.UpdateChannel;
import net.dalnovan.client.update.UpdateEvent;
import net.dalnovan.client.update.UpdateProperties;
import net.dalnovan.iws.events.ProgressEvent;
import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.iws.events.UpdateStatusEvent;
import net.dalnovan.iws.events.UpdateUnavailableEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

class UpdateSettings implements UpdateEvent, UpdateProperties {

	  private static final Logger log = LogManager.getLogger(UpdateSettings.class);

	  private final ApplicationContext session;
	  private final EventBus eventBus;

	  UpdateSettings(ApplicationContext session, EventBus eventBus) {
	    this.session = session;
	    this.eventBus = eventBus;
	  }

	  @Override
	  public String getVersion() {
	    return session.getVersion();
	  }

	  @Override
	  public Locale getLocale() {
	    return session.getSettings().getLocale();
	  }

	  @Override
	  public UpdateChannel getUpdateChannel() {
	    return session.getSettings().getUpdateChannel();
	  }

	  @Override
	  public String getUpdateRepoUrl() {
	    return session.getSettings().getUpdateRepoUrl();
	  }

	  @Override
	  public String getUpdateDownloadLocation() {
	    // Downloads go to a ".updates" folder inside the configured data directory.
	    return session.getConfig().getDataDir() + File.separator + ".updates";
	  }

	  @Override
	  public String getVariant() {
	    // Builds a platform tag from "edge", an OS part and an architecture part: macOS on aarch64
	    // gives "edgeMacArm64", Windows on amd64 gives "edgeWin64", Linux on x86 gives
	    // "edgeLinux32".
	    StringBuilder sb = new StringBuilder();
	    boolean isMac = false;
	    sb.append("edge");
	    String value = System.getProperty("os.name");
	    // The checks run in order and the first match wins; an unrecognised OS name adds no OS
	    // part, giving for example "edge64".
	    if (StringUtils.containsIgnoreCase(value, "mac")) {
	      isMac = true;
	      sb.append("Mac");
	    } else if (StringUtils.containsIgnoreCase(value, "win")) {
	      sb.append("Win");
	    } else if (StringUtils.containsIgnoreCase(value, "lin")) {
	      sb.append("Linux");
	    }

	    String arch = System.getProperty("os.arch");
	    // Arm64 is only used on Mac; other 64-bit architectures, aarch64 included, give "64", and
	    // anything without "64" counts as 32-bit.
	    if (isMac && StringUtils.containsIgnoreCase(arch, "aarch64")) {
	      sb.append("Arm64");
	    } else if (StringUtils.containsIgnoreCase(arch, "64")) {
	      sb.append("64");
	    } else {
	      sb.append("32");
	    }
	    return sb.toString();
	  }

	  @Override
	  public void onUpdateAvailable(List<UpdateCandidate> updates, Long sequence, UpdateChannel updateChannel, boolean forcePrompt) {
	    UpdateAvailableEvent event = new UpdateAvailableEvent(updates, sequence, updateChannel, forcePrompt);
	    eventBus.post(event);
	  }

	  @Override
	  public void onUpdateUnavailable(boolean forcePrompt) {
	    UpdateUnavailableEvent event = new UpdateUnavailableEvent(forcePrompt);
	    eventBus.post(event);
	  }

	  @Override
	  public void onStatus(Status status, boolean silent) {
	    if (log.isDebugEnabled()) {
	      log.debug("updateStatusEvent is called with status:  " + status);
	    }
	    UpdateStatusEvent event = new UpdateStatusEvent(status, silent);
	    eventBus.post(event);
	  }

	  @Override
	  public void onDownloadProgress(int percent) {
	    ProgressEvent event = new ProgressEvent(percent);
	    eventBus.post(event);
	  }
	}
