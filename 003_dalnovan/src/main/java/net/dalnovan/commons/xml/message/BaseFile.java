/*
 * Abstract holder of file metadata for file messages. Ten annotated string fields become XML
 * elements, and the class-level NON_NULL rule leaves out those that are null. Download state and
 * incident id carry no annotation, so the mapper set up in BaseMarshaller, which detects nothing
 * on its own, does not write them. Download state starts as UNKNOWN and is either set directly or
 * parsed from text. Equality and hashing cover all twelve fields.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class BaseFile implements Message {

  /**
   * Every annotated field is a String, so values such as size and progress travel as text and are
   * never checked as numbers.
   */
  @JacksonXmlProperty(localName = "Identifier")
  private String mIdentifier;
  @JacksonXmlProperty(localName = "Location")
  private String mLocation;
  @JacksonXmlProperty(localName = "Timestamp")
  private String mTimestamp;
  @JacksonXmlProperty(localName = "SourceEndpointId")
  private String mSourceEndpointId;
  @JacksonXmlProperty(localName = "Destination")
  private String mDestination;
  @JacksonXmlProperty(localName = "Title")
  private String mTitle;
  @JacksonXmlProperty(localName = "Size")
  private String mSize;
  @JacksonXmlProperty(localName = "Status")
  private String mStatus;
  @JacksonXmlProperty(localName = "Progress")
  private String mProgress;
  @JacksonXmlProperty(localName = "Description")
  private String mDescription;

  /**
   * Defaults to UNKNOWN until one of the two setters runs; the enum setter also accepts null.
   */
  private DownloadState mDownloadState = DownloadState.UNKNOWN;
  /**
   * Not annotated, unlike the fields above, but it takes part in toString, equals and hashCode.
   */
  private String mIncidentId;

  public String getIncidentId() {
    return mIncidentId;
  }

  public void setIncidentId(String incidentId) {
    mIncidentId = incidentId;
  }

  public String getIdentifier() {
    return mIdentifier;
  }

  /**
   * The parameter shares the field's name, so this. is needed to reach the field; these setters
   * return nothing, unlike the chained setters of other messages.
   */
  public void setIdentifier(String mIdentifier) {
    this.mIdentifier = mIdentifier;
  }

  public String getLocation() {
    return mLocation;
  }

  public void setLocation(String mLocation) {
    this.mLocation = mLocation;
  }

  public String getTimestamp() {
    return mTimestamp;
  }

  public void setTimestamp(String mTimestamp) {
    this.mTimestamp = mTimestamp;
  }

  public String getSourceEndpointId() {
    return mSourceEndpointId;
  }

  public void setSourceEndpointId(String mSourceEndpointId) {
    this.mSourceEndpointId = mSourceEndpointId;
  }

  public String getDestination() {
    return mDestination;
  }

  public void setDestination(String mDestination) {
    this.mDestination = mDestination;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String mTitle) {
    this.mTitle = mTitle;
  }

  public String getSize() {
    return mSize;
  }

  public void setSize(String mSize) {
    this.mSize = mSize;
  }

  public DownloadState getDownloadState() {
    return mDownloadState;
  }

  /**
   * Stores the value as given with no check, so a null state is kept and later printed as null.
   */
  public void setDownloadState(DownloadState downloadState) {
    mDownloadState = downloadState;
  }

  /**
   * Parses text into a state: "NotStarted" in any case or exactly "NOT_STARTED" gives NOT_STARTED,
   * "Started" gives STARTED, "Completed" or "READY" in any case gives READY, "Failed" gives
   * FAILED; anything else, null included, leaves UNKNOWN.
   */
  public void setDownloadState(String downloadState) {
    DownloadState state = DownloadState.UNKNOWN;
    // The enum-name test here is case-sensitive, so "not_started" passes neither test and ends as
    // UNKNOWN, while "ready" still becomes READY further down.
    if ("NotStarted".equalsIgnoreCase(downloadState) || BaseFile.DownloadState.NOT_STARTED.toString().equals(downloadState)) {
      state = BaseFile.DownloadState.NOT_STARTED;
    } else if ("Started".equalsIgnoreCase(downloadState)) {
      state = BaseFile.DownloadState.STARTED;
    } else if ("Completed".equalsIgnoreCase(downloadState) || BaseFile.DownloadState.READY.toString().equalsIgnoreCase(downloadState)) {
      state = BaseFile.DownloadState.READY;
    } else if ("Failed".equalsIgnoreCase(downloadState)) {
      state = BaseFile.DownloadState.FAILED;
    }

    mDownloadState = state;
  }

  public String getStatus() {
    return mStatus;
  }

  public void setStatus(String mStatus) {
    this.mStatus = mStatus;
  }

  public String getProgress() {
    return mProgress;
  }

  public void setProgress(String mProgress) {
    this.mProgress = mProgress;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String mDescription) {
    this.mDescription = mDescription;
  }

  @Override
  public String toString() {
    // Uses the label File whatever the subclass, and includes download state and incident id.
    return "File{" +
        "mIdentifier='" + mIdentifier + '\'' +
        ", mLocation='" + mLocation + '\'' +
        ", mTimestamp='" + mTimestamp + '\'' +
        ", mSourceEndpointId='" + mSourceEndpointId + '\'' +
        ", mDestination='" + mDestination + '\'' +
        ", mTitle='" + mTitle + '\'' +
        ", mSize='" + mSize + '\'' +
        ", mDownloadState='" + mDownloadState + '\'' +
        ", mStatus='" + mStatus + '\'' +
        ", mProgress='" + mProgress + '\'' +
        ", mDescription='" + mDescription + '\'' +
        ", mIncidentId='" + mIncidentId + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // An exact class match is required, so two different subclasses with identical fields are
    // unequal.
    if (o == null || getClass() != o.getClass()) return false;

    BaseFile baseFile = (BaseFile) o;

    if (mIdentifier != null ? !mIdentifier.equals(baseFile.mIdentifier) : baseFile.mIdentifier != null) return false;
    if (mLocation != null ? !mLocation.equals(baseFile.mLocation) : baseFile.mLocation != null) return false;
    if (mTimestamp != null ? !mTimestamp.equals(baseFile.mTimestamp) : baseFile.mTimestamp != null) return false;
    if (mSourceEndpointId != null ? !mSourceEndpointId.equals(baseFile.mSourceEndpointId) : baseFile.mSourceEndpointId != null)
      return false;
    if (mDestination != null ? !mDestination.equals(baseFile.mDestination) : baseFile.mDestination != null)
      return false;
    if (mTitle != null ? !mTitle.equals(baseFile.mTitle) : baseFile.mTitle != null) return false;
    if (mSize != null ? !mSize.equals(baseFile.mSize) : baseFile.mSize != null) return false;
    // The null branch matters because the enum setter lets a null state through.
    if (mDownloadState != null ? !mDownloadState.equals(baseFile.mDownloadState) : baseFile.mDownloadState != null)
      return false;
    if (mStatus != null ? !mStatus.equals(baseFile.mStatus) : baseFile.mStatus != null) return false;
    if (mProgress != null ? !mProgress.equals(baseFile.mProgress) : baseFile.mProgress != null) return false;
    if (mIncidentId != null ? !mIncidentId.equals(baseFile.mIncidentId) : baseFile.mIncidentId != null) return false;
    return mDescription != null ? mDescription.equals(baseFile.mDescription) : baseFile.mDescription == null;

  }

  @Override
  public int hashCode() {
    // Hashes the same twelve fields as equals, folded with 31, so equal files hash alike; all
    // fields null, state included, gives 0.
    int result = mIdentifier != null ? mIdentifier.hashCode() : 0;
    result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
    result = 31 * result + (mTimestamp != null ? mTimestamp.hashCode() : 0);
    result = 31 * result + (mSourceEndpointId != null ? mSourceEndpointId.hashCode() : 0);
    result = 31 * result + (mDestination != null ? mDestination.hashCode() : 0);
    result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
    result = 31 * result + (mSize != null ? mSize.hashCode() : 0);
    result = 31 * result + (mDownloadState != null ? mDownloadState.hashCode() : 0);
    result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
    result = 31 * result + (mProgress != null ? mProgress.hashCode() : 0);
    result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
    result = 31 * result + (mIncidentId != null ? mIncidentId.hashCode() : 0);
    return result;
  }

  /**
   * Download progress of a file; UNKNOWN covers both an unset state and unrecognised text.
   */
  public enum DownloadState {
    UNKNOWN,
    NOT_STARTED,
    STARTED,
    READY,
    FAILED
  }
}
