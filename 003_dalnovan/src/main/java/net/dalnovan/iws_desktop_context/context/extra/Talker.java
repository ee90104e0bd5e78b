/*
 * Immutable value naming an endpoint that is talking, together with its incident net id and audio
 * type. equals and hashCode use all three fields, and a null string matches only null, so two
 * Talker objects built from the same values match and can replace each other as set or map keys.
 */
package net.dalnovan.iws_desktop_context.context.extra;

import net.dalnovan.commons.data.AudioType;

/**
 * This class is used to indicate a client that is talking.
 */
public class Talker {

    private final String mEndpointId;

    private final AudioType mAudioType;

    private final String mIncidentId;


    public Talker(String endpointId, String incidentNetId, AudioType audioType) {
        mEndpointId = endpointId;
        mAudioType = audioType;
        mIncidentId = incidentNetId;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public AudioType getAudioType() {
        return mAudioType;
    }

    public String getIncidentNetId() {
        return mIncidentId;
    }

    @Override
    public String toString() {
        return "LastTalker{" +
                "IncidentNetId='" + mIncidentId + '\'' +
                ", EndpointId='" + mEndpointId + '\'' +
                ", AudioType='" + mAudioType + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Talker talker = (Talker) o;

        // A null endpoint id matches only another null; the incident id check below follows the
        // same pattern.
        if (mEndpointId != null ? !mEndpointId.equals(talker.mEndpointId) : talker.mEndpointId != null) {
            return false;
        }
        // Audio types are compared by reference, so they match only when both fields point to the
        // same object.
        if (mAudioType != talker.mAudioType) {
            return false;
        }

        if (mIncidentId != null ? !mIncidentId.equals(talker.mIncidentId) : talker.mIncidentId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same three fields that equals compares, using 0 for
        // a null field, so equal talkers hash alike.
        int result = mEndpointId != null ? mEndpointId.hashCode() : 0;
        result = 31 * result + (mAudioType != null ? mAudioType.hashCode() : 0);
        result = 31 * result + (mIncidentId != null ? mIncidentId.hashCode() : 0);
        return result;
    }
}
