/*
 * Response holding the file descriptor that Gson reads under "fileDescriptor", plus the inherited
 * cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.data.FileDescriptor;

public class FileDescriptorResponse extends CidResponse {
    @SerializedName("fileDescriptor") private FileDescriptor mFileDescriptor;

    public FileDescriptor getFileDescriptor() {
        return mFileDescriptor;
    }
}
