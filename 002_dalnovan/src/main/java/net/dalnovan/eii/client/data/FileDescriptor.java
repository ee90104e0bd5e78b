/*
 * FileDescriptor is an immutable value holding the metadata of a shared file: collaboration, owner
 * and file UUIDs, display and original names, content type and size. Its constructor is private,
 * so callers build one through the nested Builder by chaining setters and finishing with
 * createFileDescriptor. The Gson annotations map each field to its JSON key, and toString prints
 * that JSON form. Equality and hashing cover all seven fields, so two descriptors match only when
 * every value matches.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class FileDescriptor {

    @SerializedName("collaborationUuid")
    private String mCollaborationUuid;
    @SerializedName("contentType")
    private String mContentType;
    @SerializedName("fileUuid")
    private String mFileUuid;
    @SerializedName("name")
    private String mName;
    @SerializedName("originalFilename")
    private String mOriginalFilename;
    @SerializedName("ownerUuid")
    private String mOwnerUuid;
    @SerializedName("size")
    private long mSize;

    /**
     * Private so that Builder is the only way to create an instance from code; Gson can still fill
     * the fields during deserialization.
     */
    private FileDescriptor(String collaborationUuid, String contentType,  String fileUuid,
                           String name, String originalFilename, String ownerUuid, long size) {
        mCollaborationUuid = collaborationUuid;
        mContentType = contentType;
        mFileUuid = fileUuid;
        mName = name;
        mOriginalFilename = originalFilename;
        mOwnerUuid = ownerUuid;
        mSize = size;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FileDescriptor) {
            FileDescriptor that = (FileDescriptor) o;
            // Compares size as a primitive and the strings null-safely, so two descriptors with
            // the same null name are still equal.
            return Objects.equals(mFileUuid, that.mFileUuid) && mSize == that.mSize &&
                    Objects.equals(mOwnerUuid, that.mOwnerUuid) &&
                    Objects.equals(mCollaborationUuid, that.mCollaborationUuid) &&
                    Objects.equals(mName, that.mName) &&
                    Objects.equals(mContentType, that.mContentType) &&
                    Objects.equals(mOriginalFilename, that.mOriginalFilename);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, which keeps equal descriptors in the same hash
        // bucket.
        return Objects.hash(mFileUuid, mSize, mOwnerUuid, mCollaborationUuid, mName, mContentType,
                mOriginalFilename);
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getFileUuid() {
        return mFileUuid;
    }

    public String getName() {
        return mName;
    }

    public String getOriginalFilename() {
        return mOriginalFilename;
    }

    public String getOwnerUuid() {
        return mOwnerUuid;
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Fields left unset stay null, and size stays 0, when createFileDescriptor runs. Each setter
     * returns this so calls can be chained, for example new
     * Builder().setFileUuid(id).setSize(2048).createFileDescriptor().
     */
    public static final class Builder {
        private String mCollaborationUuid;
        private String mContentType;
        private String mFileUuid;
        private String mName;
        private String mOriginalFilename;
        private String mOwnerUuid;
        private long mSize;

        public Builder setCollaborationUuid(String uuid) {
            mCollaborationUuid = uuid;
            return this;
        }

        public Builder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setFileUuid(String uuid) {
            mFileUuid = uuid;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setOriginalFilename(String originalFilename) {
            mOriginalFilename = originalFilename;
            return this;
        }

        public Builder setOwnerUuid(String uuid) {
            mOwnerUuid = uuid;
            return this;
        }

        public Builder setSize(long size) {
            mSize = size;
            return this;
        }

        /**
         * Copies the current builder values into a new descriptor, so calling this again after
         * more setters gives a separate object and leaves the earlier one unchanged.
         */
        public FileDescriptor createFileDescriptor() {
            return new FileDescriptor(mCollaborationUuid, mContentType, mFileUuid, mName,
                    mOriginalFilename, mOwnerUuid, mSize);
        }
    }
}
