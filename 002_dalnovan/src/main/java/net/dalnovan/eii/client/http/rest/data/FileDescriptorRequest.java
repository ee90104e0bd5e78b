/*
 * Describes a file: content type, name and size in bytes, fixed in the constructor. It prints as
 * Gson JSON. Equality and hashing use all three fields, so descriptors that differ only in size
 * are distinct.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class FileDescriptorRequest {
    @SerializedName("contentType") private final String mContentType;
    @SerializedName("name") private final String mName;
    /**
     * A primitive long, so it is always written, as 0 when no size was given.
     */
    @SerializedName("size") private final long mSize;

    public FileDescriptorRequest(String contentType, String name, long size) {
        mContentType = contentType;
        mName = name;
        mSize = size;
    }

    public String getName() {
        return mName;
    }

    public String getContentType() {
        return mContentType;
    }

    public long getSize() {
        return mSize;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object other) {
        // instanceof, not an exact class check, so a subclass instance with the same fields
        // compares equal.
        if (other instanceof FileDescriptorRequest) {
            FileDescriptorRequest that = (FileDescriptorRequest)other;

            return (mSize == that.mSize) &&
                    Objects.equals(mName, that.mName) &&
                    Objects.equals(mContentType, that.mContentType);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSize, mName, mContentType);
    }
}
