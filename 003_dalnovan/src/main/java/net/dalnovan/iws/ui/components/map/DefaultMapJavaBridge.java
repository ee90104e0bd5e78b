/*
 * Receives calls that the map's JavaScript page makes into Java and turns them into desktop
 * actions. Invitation calls turn the page's array of endpoint ids into a list and open either a
 * confirm-invite or a new-incident dialog, handing `show` to `UiRunner`. Audio, mute, select and
 * text calls look up the incident's context by net id in the workspace held by the `EdgeContext`
 * and act only when one is found. Location calls update location sharing or report a position.
 * `onFinishedLoading` is the hand-off point: it gives this bridge to the `LoadListener` supplied
 * at construction.
 */
package net.dalnovan.iws.ui.components.map;

import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import net.dalnovan.commons.Role;
import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.application.application.IMapLogger;
import net.dalnovan.iws.application.application.MapLogger;
import net.dalnovan.iws.ui.dialogs.ConfirmInviteEndpointsDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws.ui.dialogs.new_incident.NewIncidentDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultMapJavaBridge {
  private static final Logger LOGGER = LogManager.getLogger(DefaultMapJavaBridge.class);
  private static final IMapLogger MAP_LOGGER = MapLogger.getApplicationLogger();
  /**
   * Property names read from the location object passed to `sendCurrentGeoLocation`, which is
   * expected to look like `{coordinates: {latitude, longitude}}`.
   */
  private static final String KEY_COORDS = "coordinates";
  private static final String KEY_LAT = "latitude";
  private static final String KEY_LONG = "longitude";

  private final LoadListener mLoadListener;
  private final EdgeContext mEdgeContext;

  public DefaultMapJavaBridge(LoadListener loadListener) {
    mLoadListener = loadListener;
    // Looked up once here; every later call uses this instance except `sendCurrentGeoLocation`,
    // which fetches the `EdgeContext` again.
    mEdgeContext = ApplicationContext.get(EdgeContext.class);
  }

  @JsAccessible
  public void log(String text) {
    MAP_LOGGER.log(text);
  }

  /**
   * A blank name, or the literal text "null", counts as no incident and falls through to
   * `inviteToNewIncident`. For example, name "null" with endpoints ["a"] opens the new-incident
   * dialog for "a".
   */
  @JsAccessible
  public void inviteToIncident(String name, JsObject endpoints) {
    // If an incident already exists: invite to existing incident
    if (StringUtils.isNotBlank(name) && !name.equals("null")) {
      List<String> endpointList = parseEndpointIdJsonArray(endpoints);
      LOGGER.debug("Javascript - inviteToIncident() is called: " + name + " - " + endpointList.toString());

      PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
      Stage stage = primaryStageService.getPrimaryStage();

      ConfirmInviteEndpointsDialog dialog = new ConfirmInviteEndpointsDialog(stage, endpointList, name);
      // The dialog is built on the calling thread, but showing it is passed to `UiRunner`.
      UiRunner.run(dialog::show);
    } else {
      inviteToNewIncident(endpoints);
    }
  }

  /**
   * Opens a new-incident dialog of type `INCIDENT` with the given endpoint ids preselected. It is
   * also reached from `inviteToIncident` when no usable incident name is given.
   */
  @JsAccessible
  public void inviteToNewIncident(JsObject endpoints) {
    List<String> endpointList = parseEndpointIdJsonArray(endpoints);
    LOGGER.debug("Javascript - inviteToNewIncident() is called: " + endpointList.toString());

    PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
    Stage stage = primaryStageService.getPrimaryStage();

    NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.INCIDENT, endpointList.toArray(
            new String[0]));

    UiRunner.run(dialog::show);
  }

  /**
   * Reads a JavaScript array through its index properties "0", "1", … and stops at the first index
   * that is missing. For example, `["a","b"]` gives ["a","b"], an empty array gives an empty list,
   * and an array with a hole at index 1 returns only the first element. Each element is converted
   * with `toString`.
   */
  private List<String> parseEndpointIdJsonArray(JsObject endpoints) {
    List<String> endpointList = new ArrayList<>();
    for (int index = 0; endpoints.hasProperty(Integer.toString(index)); ++index) {
      endpoints.property(Integer.toString(index))
              .ifPresent(endpointId -> endpointList.add(endpointId.toString()));
    }
    return endpointList;
  }

    // We don't use these right now
  @JsAccessible
  public void notifyViewBounds(double neLat, double neLon, double swLat, double swLon) {
    /* DO NOTHING */
  }

  /**
   * Opens the network-map help dialog; both building and showing it happen inside the `UiRunner`
   * task.
   */
  @JsAccessible
  public void showHelp() {
    LOGGER.debug("Show help called on network map");

    UiRunner.run(() -> {
      HelpDialog dialog = new HelpDialog(HelpDialogSelector.NETWORK_MAP);
      dialog.show();
    });
  }

    /**
     * Callback that receives this bridge when the page reports it has finished loading.
     */
    public interface LoadListener {
    void onLoadReady(DefaultMapJavaBridge javaScriptApi);
  }

  /**
   * Notifies the listener on every call, so a page that reports loading twice triggers
   * `onLoadReady` twice. Requires the listener passed to the constructor to be non-null.
   */
  @JsAccessible
  public void onFinishedLoading(String message) {
    LOGGER.debug("Loading finished with message: " + message);
    mLoadListener.onLoadReady(this);
  }

  /**
   * An incident net id with no context in the workspace is silently ignored; the same
   * lookup-then-act pattern is used by every audio, mute and select method below.
   */
  @JsAccessible
  public void sendTextMessage(String incidentNetId, String message) {

    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.getMessageManager().sendTextMessage(message);
    }
  }

  /**
   * Passes `true` to start `TX` transmission for that incident; `txOff` and the `ICOM` variants
   * pass the matching type and flag.
   */
  @JsAccessible
  public void txOn(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.audioTransmission(AudioType.TX, true);
    }
  }

  @JsAccessible
  public void txOff(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {

      incidentContext.audioTransmission(AudioType.TX, false);
    }
  }

  @JsAccessible
  public void icomOff(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {

      incidentContext.audioTransmission(AudioType.ICOM, false);
    }
  }

  @JsAccessible
  public void icomOn(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.audioTransmission(AudioType.ICOM, true);
    }
  }

  @JsAccessible
  public void muteIcomOn(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null){
      incidentContext.muteAudio(AudioType.ICOM, false);
    }
  }

  @JsAccessible
  public void muteIcomOff(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.muteAudio(AudioType.ICOM, true);
    }
  }

  @JsAccessible
  public void muteTxOn(String incidentNetId) {
    IncidentContext incidentContext =
            mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.muteAudio(AudioType.TX, false);
    }
  }

  @JsAccessible
  public void muteTxOff(String incidentNetId) {
    IncidentContext incidentContext =
            mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.muteAudio(AudioType.TX, true);
    }
  }

  @JsAccessible
  public void selectTxOn(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.audioSelect(AudioType.TX,true);
    }
  }

  @JsAccessible
  public void selectTxOff(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.audioSelect(AudioType.TX,false);
    }

  }

  @JsAccessible
  public void selectIcomOn(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.audioSelect(AudioType.ICOM,true);
    }

  }

  @JsAccessible
  public void selectIcomOff(String incidentNetId) {
    IncidentContext incidentContext =
        mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
    if (incidentContext != null) {
      incidentContext.audioSelect(AudioType.ICOM,false);
    }

  }


  /**
   * Writes to the `EdgeContext` only when the requested value differs from the current one, so
   * repeated identical requests from the page cause no `setLocationSharing` calls.
   */
  @JsAccessible
  public void setShareLocation(boolean shareLocation) {
    if (mEdgeContext.isLocationSharing() != shareLocation) {
      LOGGER.debug("Map requested share location: " + shareLocation);
      mEdgeContext.setLocationSharing(shareLocation);
    }
  }

  @JsAccessible
  public void sendCurrentGeoLocation(JsObject location) {
    try {
      // A missing property makes `Optional.get` throw, and a non-Double value fails the cast. Both
      // are caught below, so a malformed object is logged and no location is reported.
      JsObject value = (JsObject) location.property(KEY_COORDS).get();
      double latitude = (Double) value.property(KEY_LAT).get();
      double longitude = (Double) value.property(KEY_LONG).get();
      LOGGER.debug("Map notifies new Geo Location - " + latitude + "," + longitude);

      EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
      edgeContext.reportLocation(latitude, longitude);

    } catch (Exception e) {
      LOGGER.error("Unable to update geo location: " + location.toString(), e);
    }
  }

  /**
   * Returns `false` when no `EdgeContext` was found at construction; otherwise returns whether the
   * edge's capable roles include `COMMAND`.
   */
  @JsAccessible
  public boolean canCreateIncidents() {
    if (mEdgeContext == null) return false;

    return mEdgeContext.getCapableRoles().contains(Role.COMMAND);
  }


  /**
   * Forwarded directly to the workspace context, with no check that the incident exists.
   */
  @JsAccessible
  public void requestUserAttention(String incidentNetId) {
    mEdgeContext.getWorkspaceContext().requestMapUserAttention(incidentNetId);
  }

  @JsAccessible
  public void showMessage(String incidentNetId, String title, String message) {
    mEdgeContext.getWorkspaceContext().requestMapUserMessage(incidentNetId, title, message);
  }
}
