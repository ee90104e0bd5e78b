/*
 * Builds an error report: free-form properties, cid, device uuid, environment, source client,
 * exception text, message, a millisecond timestamp and an optional HTTP status. All fields but the
 * device uuid are set in the constructor. The device uuid comes later through its setter and stays
 * out of the JSON while null, since Gson skips nulls by default. toString masks it; toJson writes
 * every field.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.Properties;

public class ErrorLogRequest {
    /**
     * The client kind that raised the error, written to JSON as the lower-case names in the
     * annotations.
     */
    public enum Source {
        @SerializedName(value = "mobile_client") MOBILE,
        @SerializedName(value = "javafx_client") DESKTOP
    }

    @SerializedName("additionalData") private Properties mProperties;
    @SerializedName("cid") private String mCid;
    @SerializedName("deviceUuid") private String mDeviceUuid;
    @SerializedName("environment") private String mEnvironment;
    @SerializedName("errorSource") private Source mSource;
    @SerializedName("exceptionClass") private String mException;
    @SerializedName("exceptionMessage") private String mMessage;
    @SerializedName("exceptionTimestamp") private long mTimestamp;
    /**
     * Boxed so a report with no HTTP status can hold null, which leaves the key out of the JSON.
     */
    @SerializedName("httpStatusCode") private Integer mHttpStatus;

    public ErrorLogRequest(Properties props,
                           String cid,
                           String environment,
                           Source source,
                           Throwable throwable,
                           String message,
                           Integer httpStatus) {
        mProperties = props;
        mCid = cid;
        mEnvironment = environment;
        mSource = source;
        // A null throwable becomes an empty string, not null, so "exceptionClass" is always
        // written; otherwise Throwable.toString gives the class name, then ": " and the message
        // when there is one.
        mException = (throwable == null) ? "" : throwable.toString();
        // Taken at construction, so two reports built from the same arguments a millisecond apart
        // are unequal.
        mTimestamp = System.currentTimeMillis();
        mMessage = message;
        mHttpStatus = httpStatus;
    }

    /**
     * Set after construction; until then the report serializes without "deviceUuid".
     */
    public void setDeviceUuid(String deviceUuid) {
        mDeviceUuid = deviceUuid;
    }

    @Override
    public String toString() {
        // Masks the device uuid for logs but still prints the properties and message in full.
        return "ErrorLogRequest{" +
            "mProperties=" + mProperties +
            ", mCid='" + mCid + '\'' +
            ", mDeviceUuid='omitted" + '\'' +
            ", mEnvironment='" + mEnvironment + '\'' +
            ", mSource=" + mSource +
            ", mException='" + mException + '\'' +
            ", mMessage='" + mMessage + '\'' +
            ", mTimestamp=" + mTimestamp +
            ", mHttpStatus=" + mHttpStatus +
            '}';
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mProperties,
                mCid,
                mDeviceUuid,
                mEnvironment,
                mSource,
                mException,
                mMessage,
                mTimestamp,
                mHttpStatus);
    }

    @Override
    public boolean equals(Object other) {
        // instanceof lets a subclass instance compare equal; the timestamp comparison comes last,
        // so reports with matching content still differ when built at different times.
        if (!(other instanceof ErrorLogRequest)) {
            return false;
        }

        ErrorLogRequest that = (ErrorLogRequest) other;

        return (Objects.equals(this.mProperties, that.mProperties)) &&
            (Objects.equals(this.mCid, that.mCid)) &&
            (Objects.equals(this.mDeviceUuid, that.mDeviceUuid)) &&
            (Objects.equals(this.mEnvironment, that.mEnvironment)) &&
            (Objects.equals(this.mSource, that.mSource)) &&
            (Objects.equals(this.mException, that.mException)) &&
            (Objects.equals(this.mMessage, that.mMessage)) &&
            (Objects.equals(this.mHttpStatus, that.mHttpStatus)) &&
            (this.mTimestamp == that.mTimestamp);
    }
}
