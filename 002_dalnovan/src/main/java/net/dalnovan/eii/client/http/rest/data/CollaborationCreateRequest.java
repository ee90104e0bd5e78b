/*
 * Carries the fields sent to create a collaboration: template, label, security context and
 * geolocation, under the JSON keys in the annotations. Fields are set once in the constructor and
 * only read afterwards. toString yields the Gson JSON form. equals and hashCode compare the same
 * three fields, which leaves out the geolocation.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.SecurityContext;

public class CollaborationCreateRequest {
    @SerializedName("collaborationTemplate") private String mCollaborationTemplate;
    @SerializedName("label") private String mLabel;
    @SerializedName("securityContext") private SecurityContext mSecurityContext;
    @SerializedName("geoLocation") private Geolocation mGeoLocation;

    public CollaborationCreateRequest(String collaborationTemplate,
                                      String label,
                                      SecurityContext context,
                                      Geolocation geolocation) {
        mCollaborationTemplate = collaborationTemplate;
        mLabel = label;
        mSecurityContext = context;
        mGeoLocation = geolocation;
    }

    public String getCollaborationTemplate() {
        return mCollaborationTemplate;
    }

    public String getLabel() {
        return mLabel;
    }

    public Geolocation getGeoLocation() {
        return mGeoLocation;
    }

    public SecurityContext getSecurityContext() {
        return mSecurityContext;
    }

    @Override
    public String toString() {
        // Gson writes the JSON keys from the annotations and, with default settings, leaves out
        // null fields, so a request built with a null label shows no "label" key.
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Geolocation is left out here on purpose to match equals, so two requests that differ
        // only by location are equal and hash alike.
        return Objects.hash(mCollaborationTemplate,
                            mLabel,
                            mSecurityContext);
    }

    @Override
    public boolean equals(Object other) {
        // The exact-class test makes an instance of a subclass unequal to a plain request, even
        // when the fields match.
        if ((other == null) || (other.getClass() != getClass())) {
            return false;
        }

        CollaborationCreateRequest that = (CollaborationCreateRequest) other;

        return (Objects.equals(this.mCollaborationTemplate, that.mCollaborationTemplate)) &&
                (Objects.equals(this.mLabel, that.mLabel)) &&
                (Objects.equals(this.mSecurityContext, that.mSecurityContext));
    }
}
