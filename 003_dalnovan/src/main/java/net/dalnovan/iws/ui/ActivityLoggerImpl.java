/*
 * Turns incident and audio events into one-line activity messages, writes each to the shared
 * user-tagged application log, and returns the same text to the caller. File and member events go
 * through I18N keys, filling in the title and an agency/name label. Audio events build a fixed,
 * non-localized form instead. No state is kept beyond the logger reference, so the methods may be
 * called in any order.
 */
package net.dalnovan.iws.ui;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.application.AppLogger;
import net.dalnovan.iws.application.application.IAppLogger;
import net.dalnovan.iws_desktop_context.context.ActivityLogger;

public class ActivityLoggerImpl implements ActivityLogger {

    /**
     * Points at the process-wide AppLogger, so the user id set there by any caller prefixes these
     * messages too.
     */
    private IAppLogger APP = AppLogger.getApplicationLogger();

    @Override
    public String fileAvailableLog(IncidentFile incidentFile) {
        // A null source endpoint throws NullPointerException on the next line, since the label is
        // built without a check.
        Endpoint endpoint = incidentFile.getSourceEndpoint();
        // File labels use "agency: name" with a space after the colon; member events below use
        // "agency:name" without one.
        String message = I18N.get("incident_activity_log_file_added", incidentFile.getTitle(),
                endpoint.getAgency() + ": " + endpoint.getName());
        APP.log(message);
        return message;
    }

    @Override
    public String fileDownloaded(IncidentFile incidentFile, String destination) {
        Endpoint endpoint = incidentFile.getSourceEndpoint();
        String name = endpoint.getAgency() + ": " + endpoint.getName();
        // Download messages fill three arguments: title, source label and destination.
        String message = I18N.get("incident_activity_log_file_downloaded", incidentFile.getTitle(),
                name, destination);
        APP.log(message);
        return message;
    }

    @Override
    public String fileUnavailable(IncidentFile incidentFile) {
        Endpoint endpoint = incidentFile.getSourceEndpoint();
        String message = I18N.get("incident_activity_log_file_removed", incidentFile.getTitle(),
                endpoint.getAgency() + ": " + endpoint.getName());
        APP.log(message);
        return message;
    }

    @Override
    public String fileShared(String destination) {
        String message = I18N.get("incident_activity_log_file_shared", destination);
        APP.log(message);
        return message;
    }

    @Override
    public String fileUnshared(String destination) {
        String message = I18N.get("incident_activity_log_file_unshared", destination);
        APP.log(message);
        return message;
    }

    @Override
    public String onAudioReceived(Endpoint endpoint, AudioType audioType) {
        // Format is TYPE:[agency:name start]; e.g. agency A and name B give X:[A:B start], where X
        // is audioType.toString().
        String message = audioType.toString() + ":[" + endpoint.getAgency() + ":" + endpoint.getName() + " start]";
        APP.log(message);
        return message;
    }

    @Override
    public String onAudioReceivedStopped(Endpoint endpoint, AudioType audioType) {
        String message = audioType.toString() + ":[" + endpoint.getAgency() + ":" + endpoint.getName() + " stop]";
        APP.log(message);
        return message;
    }

    @Override
    public String onAudioTransmitting(String endpointName, String agency, AudioType audioType) {
        // Takes name and agency as separate strings rather than an Endpoint, but builds the same
        // TYPE:[agency:name start] form.
        String message = audioType.toString() + ":[" + agency + ":" + endpointName + " start]";
        APP.log(message);
        return message;
    }

    @Override
    public String onAudioTransmittingStopped(String endpointName, String agency, AudioType audioType) {
        // Ends with " end]", while onAudioReceivedStopped ends with " stop]".
        String message = audioType.toString() + ":[" + agency + ":" + endpointName + " end]";
        APP.log(message);
        return message;
    }

    @Override
    public String incidentMemberAccepted(IncidentMember incidentMember) {
        // Every member event fills a single argument: agency and name joined by a colon with no
        // space.
        String message = I18N.get("incident_activity_log_member_accepted", incidentMember.getAgency() + ":" + incidentMember.getName());
        APP.log(message);
        return message;
    }

    @Override
    public String incidentMemberRejected(IncidentMember incidentMember) {
        String message = I18N.get("incident_activity_log_member_rejected", incidentMember.getAgency() + ":" + incidentMember.getName());
        APP.log(message);
        return message;
    }

    @Override
    public String incidentMemberInvited(IncidentMember incidentMember) {
        String message = I18N.get("incident_activity_log_member_invited", incidentMember.getAgency() + ":" + incidentMember.getName());
        APP.log(message);
        return message;
    }

    @Override
    public String incidentMemberRemoved(IncidentMember incidentMember) {
        // The removal key is incident_activity_log_remove_member, which does not follow the
        // member_ pattern the other keys use.
        String message = I18N.get("incident_activity_log_remove_member", incidentMember.getAgency() + ":" + incidentMember.getName());
        APP.log(message);
        return message;

    }

    @Override
    public String incidentMemberDeclined(IncidentMember incidentMember) {
        String message = I18N.get("incident_activity_log_member_declined", incidentMember.getAgency() + ":" + incidentMember.getName());
        APP.log(message);
        return message;
    }

}
