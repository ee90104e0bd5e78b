/*
 * Carries one media file's record: fixed identity fields (collaboration, media and owner uuids,
 * size, label, creation timestamp) and mutable transfer state (cancel flag, percent, file state,
 * local path) that other threads may change through the setters. Instances come only from
 * Builder.createFileMedia, since the constructor is private. build() hands back a Builder
 * pre-filled with the current values, so a changed copy is made by editing that builder and
 * creating a new instance. toString renders the whole object as JSON with Gson.
 */
package net.dalnovan.eii.client;

import com.google.gson.Gson;

import net.dalnovan.eii.client.data.FileState;

public final class FileMedia {

    /**
     * Set once in the constructor; no setter touches these.
     */
    private final String mCollabUuid;
    private final String mMediaUuid;
    private final String mOwnerIdentityUuid;
    private final long mSize;
    private final String mLabel;
    private final long mCreateTimestamp;

    /**
     * Volatile so a write from one thread, such as a cancel request, becomes visible to another
     * thread reading the field; each field is read and written on its own, with no lock tying them
     * together.
     */
    private volatile boolean mCancel;
    /**
     * The constructor always assigns the builder's percent, so this -1 is replaced; a builder that
     * never calls setPercent produces 0.
     */
    private volatile int mPercent = -1;
    private volatile FileState mFileState;
    private volatile String mLocalFile;

    /**
     * Setters only store values and return the builder for chaining; nothing is checked, so unset
     * strings stay null and unset numbers stay 0.
     */
    public static class Builder {
        private String mLabel;
        private String mLocalFile;
        private String mCollabUuid;
        private String mMediaUuid;
        private FileState mFileState;
        private String mOwnerIdentityUuid;
        private long mSize;
        private long mCreateTimestamp;
        private boolean mCancel;
        private int mPercent;

        public Builder setLocalFilePath(String path) {
            mLocalFile = path;
            return this;
        }

        public Builder setCollabUuid(String collabUuid) {
            mCollabUuid = collabUuid;
            return this;
        }

        public Builder setMediaUuid(String mediaUuid) {
            mMediaUuid = mediaUuid;
            return this;
        }

        public Builder setFileState(FileState fileState) {
            mFileState = fileState;
            return this;
        }

        public Builder setOwnerIdentityUuid(String uuid) {
            mOwnerIdentityUuid = uuid;
            return this;
        }

        public Builder setSize(long size) {
            mSize = size;
            return this;
        }

        public Builder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public Builder setCreateTimestamp(long timestamp) {
            mCreateTimestamp = timestamp;
            return this;
        }

        public Builder setCancel(boolean cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setPercent(int percent) {
            mPercent = percent;
            return this;
        }

        public FileMedia createFileMedia() {
            return new FileMedia(mLabel, mLocalFile, mCollabUuid, mMediaUuid, mOwnerIdentityUuid, mSize, mCreateTimestamp, mFileState, mCancel, mPercent);
        }
    }

    private FileMedia(String label, String localFile, String collabUuid, String mediaUuid,
                      String ownerIdentityUuid, long size, long createTimestamp, FileState fileState,
                      boolean cancel, int percent) {
        mLabel = label;
        mCollabUuid = collabUuid;
        mMediaUuid = mediaUuid;
        mOwnerIdentityUuid = ownerIdentityUuid;
        mSize = size;
        mCreateTimestamp = createTimestamp;
        mLocalFile = localFile;
        mFileState = fileState;
        mCancel = cancel;
        mPercent = percent;
    }

    /**
     * Each field is read separately, so if another thread updates the mutable state at the same
     * time the builder can hold a mix of old and new values.
     */
    public Builder build() {
        return new Builder()
                .setLabel(mLabel)
                .setCollabUuid(mCollabUuid)
                .setFileState(mFileState)
                .setLocalFilePath(mLocalFile)
                .setMediaUuid(mMediaUuid)
                .setOwnerIdentityUuid(mOwnerIdentityUuid)
                .setSize(mSize)
                .setCreateTimestamp(mCreateTimestamp)
                .setCancel(mCancel)
                .setPercent(mPercent);
    }

    public String getLocalFile() {
        return mLocalFile;
    }

    public void setLocalFile(String file) {
        mLocalFile = file;
    }

    public String getCollaborationUuid() {
        return mCollabUuid;
    }

    public String getMediaUuid() {
        return mMediaUuid;
    }

    public FileState getFileState() {
        return mFileState;
    }

    public void setFileState(FileState fileState) {
        mFileState = fileState;
    }

    public String getOwnerIdentityUuid() {
        return mOwnerIdentityUuid;
    }

    public long getSize() {
        return mSize;
    }

    public String getLabel() {
        return mLabel;
    }

    public long getCreateTimestamp() {
        return mCreateTimestamp;
    }

    public boolean isCanceled() {
        return mCancel;
    }

    public void setCanceled(boolean cancel) {
        mCancel = cancel;
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        mPercent = percent;
    }

    @Override
    public String toString() {
        // A new Gson is made on each call and writes every non-transient field, including the
        // volatile state.
        return new Gson().toJson(this);
    }

}
