package net.dalnovan.eii.client.http.rest;

import java.io.File;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.data.FileDescriptor;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.FileDescriptorRequest;

/**
 * File sharing within a collaboration: descriptor creation, unsharing, and byte transfer.
 * Descriptor calls return their outcome through the result. Download and upload report percent
 * progress to the listener and finish with a FileTransferState. A failed createDescriptor still
 * returns a descriptor built from the request.
 */
public interface FileApi {

    /**
     * Create a file descriptor that will be used to upload the file.
     *
     * @param fileDescriptorRequest the descriptor request
     * @param collaborationUuid the collaboration uuid
     * @param result the created descriptor, or an error with a descriptor built from the request
     */
    void createDescriptor(FileDescriptorRequest fileDescriptorRequest, String collaborationUuid,
                          Result<Error, FileDescriptor> result);

	/**
	 * Unshare the specific file and descriptor uuid pair.
	 *
	 * @param collaborationUuid the collaboration uuid
	 * @param fileDescriptorUuid the file descriptor uuid
	 * @param result a result object returning either an error or true
	 */
	void unshare(String collaborationUuid, String fileDescriptorUuid,
                 Result<Error, Boolean> result);

    /**
     * Download a File
     */
    void download(FileMedia fileMedia,
                  File destinationFile,
                  FileTransferListener listener,
                  Result<Error, FileTransferState> result);

    /**
     * Upload a File
     */
    void upload(FileMedia fileMedia,
                String mimeType,
                FileUploadData source,
                FileTransferListener listener,
                Result<Error, FileTransferState> result);
}
