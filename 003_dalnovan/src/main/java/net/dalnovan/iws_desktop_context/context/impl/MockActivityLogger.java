/*
 * Provides an ActivityLogger whose every method ignores its arguments and returns null. It
 * produces no log text and keeps no state. Code that uses the returned strings must accept null
 * while this implementation is in use.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws_desktop_context.context.ActivityLogger;

/**
 * Package-private, so only code in this package can create it.
 */
class MockActivityLogger implements ActivityLogger {
    @Override
    public String fileAvailableLog(IncidentFile incidentFile) {
        // Every method below returns null in the same way, so no call has side effects.
        return null;
    }

    @Override
    public String fileUnavailable(IncidentFile incidentFile) {
        return null;
    }

    @Override
    public String onAudioReceived(Endpoint endpoint, AudioType audioType) {
        return null;
    }

    @Override
    public String onAudioReceivedStopped(Endpoint endpoint, AudioType audioType) {
        return null;
    }

    @Override
    public String onAudioTransmitting(String endpointName, String agency, AudioType audioType) {
        return null;
    }

    @Override
    public String onAudioTransmittingStopped(String endpointName, String agency, AudioType audioType) {
        return null;
    }

    @Override
    public String incidentMemberAccepted(IncidentMember incidentMember) {
        return null;
    }

    @Override
    public String incidentMemberRejected(IncidentMember incidentMember) {
        return null;
    }

    @Override
    public String incidentMemberInvited(IncidentMember incidentMember) {
        return null;
    }

    @Override
    public String incidentMemberRemoved(IncidentMember incidentMember) {
        return null;
    }

    @Override
    public String fileDownloaded(IncidentFile incidentFile, String destination) {
        return null;
    }

    @Override
    public String fileShared(String destination) {
        return null;
    }

    @Override
    public String fileUnshared(String destination) {
        return null;
    }

    @Override
    public String incidentMemberDeclined(IncidentMember incidentMember) {
        return null;
    }
}
