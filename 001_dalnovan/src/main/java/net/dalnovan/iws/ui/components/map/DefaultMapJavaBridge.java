/*
 * Exposes Java methods to the map page shown in a JxBrowser Chromium view, which passes in
 * strings, JSArray and JSObject values; the log texts name JavaScript as the caller. The calls
 * fall into three groups. Invites open an incident dialog, shown on the UI thread through
 * UiRunner. Audio, mute, select and text actions go to the IncidentContext named by a refId.
 * Location, log and load events are relayed to EdgeContext, the map logger and the LoadListener
 * given at construction.
 */
package net.dalnovan.iws.ui.components.map;

import com.teamdev.jxbrowser.chromium.JSArray;
import com.teamdev.jxbrowser.chromium.JSObject;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.application.application.IMapLogger;
import net.dalnovan.iws.application.application.MapLogger;
import net.dalnovan.iws.ui.dialogs.ConfirmInviteEndpointsDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps no per-call state; apart from the EdgeContext captured in the constructor, each method
 * looks up what it needs when called.
 */
public class DefaultMapJavaBridge {
    // ##########################################################################
    // ------------------------------- CLASS VARIABLES --------------------------
    // ##########################################################################
    private static final Logger LOGGER = LogManager.getLogger(DefaultMapJavaBridge.class);
    private static final IMapLogger MAP_LOGGER = MapLogger.getApplicationLogger();

    /**
     * Property names read from the location object: coordinates, and inside it latitude and
     * longitude.
     */
    private static final String KEY_COORDS = "coordinates";
    private static final String KEY_LAT = "latitude";
    private static final String KEY_LONG = "longitude";

    // ##########################################################################
    // ------------------------------- INSTANCE VARIABLES -----------------------
    // ##########################################################################

    private final LoadListener mLoadListener;
    /**
     * Fetched once at construction, so ApplicationContext must already hold an EdgeContext when
     * the bridge is created.
     */
    private final EdgeContext mEdgeContext;

    public DefaultMapJavaBridge(LoadListener loadListener) {
        mLoadListener = loadListener;
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
    }

    /**
     * Forwards a log message from the map to the map logger.
     * @param text the message to log
     */
    @SuppressWarnings("unused")
    public void log(String text) {
        MAP_LOGGER.log(text);
    }

    @SuppressWarnings("unused")
    public void inviteToIncident(String incidentRefId, JSArray list) {
        // A blank id or the literal text "null" counts as no incident and routes to the
        // new-incident dialog instead.
        if (StringUtils.isBlank(incidentRefId) || incidentRefId.equals("null")) {
            inviteToNewIncident(list);
        } else {
            StringBuilder builder = new StringBuilder();
            List<String> liststring = new ArrayList<>();
            if (list != null) {
                // Each entry is read as a string value. The log text gets a trailing comma, so
                // ["a","b"] logs as "a,b,".
                for (int i=0; i < list.length(); i++) {
                    builder.append(list.get(i).getStringValue());
                    builder.append(",");
                    liststring.add(list.get(i).getStringValue());
                }
            }
            LOGGER.debug("Javascript - inviteToIncident() is called: " + incidentRefId + " - " + builder.toString());

            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            final Stage primaryStage = primaryStageService.getPrimaryStage();
            // The dialog is built on the calling thread; only show is handed to UiRunner.
            ConfirmInviteEndpointsDialog dialog = new ConfirmInviteEndpointsDialog(primaryStage, liststring, incidentRefId);
            UiRunner.run(() -> { dialog.show(); });
        }
    }

    @SuppressWarnings("unused")
    public void inviteToNewIncident(JSArray list) {
        // Stays null when no array is passed, so the dialog then receives null rather than an
        // empty array.
        String[] listString = null;
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            listString = new String[list.length()];
            for (int i=0; i < list.length(); i++) {
                String refid = list.get(i).getStringValue();
                listString[i] = refid;
                // No separator is added here, so ["a","b"] logs as "ab".
                builder.append(refid);
            }
        }
        LOGGER.debug("Javascript - inviteToNewIncident() is called: " + builder.toString());

        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        final Stage primaryStage = primaryStageService.getPrimaryStage();
        NewIncidentDialog dialog = new NewIncidentDialog(primaryStage, Incident.Type.INCIDENT, listString);
        UiRunner.run(() -> { dialog.show(); });
    }

    /**
     * Called by the map with the bounds of the current view; ignored.
     * @param neLat north-east latitude
     * @param neLon north-east longitude
     * @param swLat south-west latitude
     * @param swLon south-west longitude
     */
    @SuppressWarnings("unused")
    public void notifyViewBounds(float neLat, float neLon, float swLat, float swLon) {
    }

    /**
     * Show help for the Network map.
     */
    @SuppressWarnings("unused")
    public void showHelp() {
        LOGGER.debug("Show help called on network map");
        // Unlike the invite dialogs, the help dialog is both created and shown inside the UiRunner
        // task.
        UiRunner.run(() -> {
            HelpDialog dialog = new HelpDialog(HelpDialogSelector.NETWORK_MAP);
            dialog.show();
        });
    }

    @SuppressWarnings("unused")
    public void onFinishedLoading(String msg) {
        LOGGER.debug("Loading finished with message: " + msg);
        // The message is only logged and never checked; every call notifies the listener.
        mLoadListener.onLoadReady();
    }

    @SuppressWarnings("unused")
    public void sendTextMessage(String refId, String msg) {
        // When no IncidentContext comes back for refId, the call does nothing; each audio, mute
        // and select method below follows the same lookup-and-skip pattern.
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.getMessageManager().sendTextMessage(msg);
        }
    }

    @SuppressWarnings("unused")
    public void txOn(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            // The AudioType picks the channel and the boolean switches transmission: txOn passes
            // true, txOff passes false.
            incidentContext.audioTransmission(AudioType.TX, true);
        }
    }

    @SuppressWarnings("unused")
    public void txOff(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.audioTransmission(AudioType.TX, false);
        }
    }

    @SuppressWarnings("unused")
    public void icomOff(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.audioTransmission(AudioType.ICOM, false);
        }
    }

    @SuppressWarnings("unused")
    public void icomOn(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.audioTransmission(AudioType.ICOM, true);
        }
    }

    @SuppressWarnings("unused")
    public void muteIcomOn(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.muteAudio(AudioType.ICOM, false);
        }
    }

    @SuppressWarnings("unused")
    public void muteIcomOff(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.muteAudio(AudioType.ICOM, true);
        }
    }

    @SuppressWarnings("unused")
    public void muteTxOn(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.muteAudio(AudioType.TX, false);
        }
    }

    @SuppressWarnings("unused")
    public void muteTxOff(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.muteAudio(AudioType.TX, true);
        }
    }

    @SuppressWarnings("unused")
    public void selectTxOn(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            // audioSelect takes the channel and a flag; the On and Off variants differ only in
            // that flag.
            incidentContext.audioSelect(AudioType.TX, true);
        }
    }

    @SuppressWarnings("unused")
    public void selectTxOff(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.audioSelect(AudioType.TX, false);
        }
    }

    @SuppressWarnings("unused")
    public void selectIcomOn(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.audioSelect(AudioType.ICOM, true);
        }
    }

    @SuppressWarnings("unused")
    public void selectIcomOff(String refId) {
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(refId);
        if (incidentContext != null) {
            incidentContext.audioSelect(AudioType.ICOM, false);
        }
    }

    @SuppressWarnings("unused")
    public void setShareLocation(boolean state) {
        // Comparing first means a request that repeats the current state neither logs nor calls
        // the setter.
        if (mEdgeContext.isLocationSharing() != state) {
            LOGGER.debug("Map requested share location: " + state);
            mEdgeContext.setLocationSharing(state);
        }
    }

    @SuppressWarnings("unused")
    public void sendCurrentGeoLocation(JSObject object) {
        try {
            // Expects an object shaped {coordinates: {latitude, longitude}} with numeric values.
            JSObject coordinate = (JSObject) object.getProperty(KEY_COORDS);
            double latitude = coordinate.getProperty(KEY_LAT).getNumberValue();
            double longitude = coordinate.getProperty(KEY_LONG).getNumberValue();

            LOGGER.debug("Map notifies new Geo Location - " + latitude + "," + longitude);

            // This looks EdgeContext up again instead of using mEdgeContext; both come from
            // ApplicationContext.
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            edgeContext.reportLocation(latitude, longitude);
        } catch (Exception e) {
            LOGGER.error("Unable to update geo location: " + object.getStringValue(), e);
        }
    }

    // ##########################################################################
    // ------------------------------- INNER CLASSES --------------------------
    // ##########################################################################
    public interface LoadListener {
        /**
         * Invoked by onFinishedLoading each time the page reports that loading has finished.
         */
        void onLoadReady();
    }
}
