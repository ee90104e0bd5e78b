/*
 * Manages file descriptors and file content for collaborations. createDescriptor and unshare call
 * the world service's /world/v1/world/file paths. download and upload move bytes through
 * /fs/v1/file using the inherited asyncFileTransferRequest. download gives the response stream to
 * a FileDownload that writes the file to disk inside the callback. upload wraps the source in a
 * FileUpload request body and reports that body's recorded state once the server answers 201. Both
 * transfer callbacks first trace the response's correlation header via logCid.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.data.FileDescriptor;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.FileDescriptorRequest;
import net.dalnovan.eii.client.http.rest.data.FileDescriptorResponse;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileApiDefault extends BaseApi implements FileApi {

    private static final Logger LOG = LoggerFactory.getLogger(FileApi.class);

    public FileApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void createDescriptor(FileDescriptorRequest fdr,
                                 String collaborationUuid,
                                 Result<Error, FileDescriptor>result) {
        // The body is fdr.toString(), sent with the JSON media type, so the request class's
        // toString decides what goes over the wire.
        RequestBody body = RequestBody.create(OK_HTTP_JSON, fdr.toString());
        final Request req = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                String.format("/world/v1/world/file/%s", collaborationUuid))
                .post(body)
                .build();
        asyncRequest(req,
                HttpURLConnection.HTTP_CREATED,
                (error, response) -> {
                    if (error == null &&
                            response.code() == HttpURLConnection.HTTP_CREATED &&
                            response.body() != null) {
                        final FileDescriptorResponse fdp =
                                new Gson().fromJson(response.body().charStream(), FileDescriptorResponse.class);
                        logCID(fdp, req);
                        result.onResult(null, fdp.getFileDescriptor());
                    } else {
                        // On failure the caller still receives a descriptor, holding only the
                        // collaboration UUID and the requested name, alongside the error. download
                        // and upload pass null instead.
                        final FileDescriptor descriptor = new FileDescriptor.Builder()
                                .setCollaborationUuid(collaborationUuid)
                                .setName(fdr.getName())
                                .createFileDescriptor();
                        result.onResult(error, descriptor);
                    }
                });
    }

    @Override
    public void unshare(String collaborationUuid,
                        String fileDescriptorUuid,
                        Result<Error, Boolean> result) {
        // Sends a DELETE on /world/v1/world/file/{collaborationUuid}/{fileDescriptorUuid};
        // codeRequest is given 200 as the expected status.
        final Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        String.format("/world/v1/world/file/%s/%s", collaborationUuid,
                                fileDescriptorUuid))
                .delete()
                .build();
        codeRequest(request, result, HttpURLConnection.HTTP_OK);
    }

    @Override
    public void download(FileMedia fileMedia,
                         File destinationFile,
                         FileTransferListener listener,
                         Result<Error, FileTransferState> result) {
        // The path takes the media's collaboration UUID and then its media UUID, for example
        // /fs/v1/file/c1/m1.
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        String.format("/fs/v1/file/%s/%s",
                                      fileMedia.getCollaborationUuid(),
                                      fileMedia.getMediaUuid()))
                .get()
                .build();

        asyncFileTransferRequest(request,
                HttpURLConnection.HTTP_OK,
                (error, response) -> {
                    // This call is placed before the error check because logCid ignores a null
                    // response.
                    logCid(response, "download");
                    if (error == null &&
                            response.code() == HttpURLConnection.HTTP_OK &&
                            response.body() != null) {

                        // The whole copy runs here, inside the callback, so the result arrives
                        // only after the stream has been fully written, canceled or has failed.
                        // Its state is passed with a null error even when it is CANCELED or ERROR.
                        FileTransferState fileTransferState =
                                new FileDownload(response.body().byteStream(),
                                        destinationFile,
                                        fileMedia,
                                        listener)
                                        .download();
                        result.onResult(null, fileTransferState);
                    } else {
                        result.onResult(error, null);
                    }
                });
    }

    @Override
    public void upload(FileMedia fileMedia,
                       String mimeType,
                       FileUploadData source,
                       FileTransferListener listener,
                       Result<Error, FileTransferState> result) {

        // This object is kept because OkHttp streams the source through it, and its recorded state
        // is read later in the response callback.
        FileUpload uploadRequest = new FileUpload(source, mimeType, fileMedia, listener);
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        // Builds a multipart form with collaborationUuid and fileUuid as text fields and a part
        // named "file" that carries the source's name and streams its bytes.
        multipartBody.setType(MultipartBody.FORM);
        multipartBody.addFormDataPart("collaborationUuid", fileMedia.getCollaborationUuid());
        multipartBody.addFormDataPart("fileUuid", fileMedia.getMediaUuid());
        multipartBody.addFormDataPart("file", source.getName(), uploadRequest);

        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/fs/v1/file")
                .post(multipartBody.build())
                .build();
        asyncFileTransferRequest(request,
                HttpURLConnection.HTTP_CREATED,
                (error, response) -> {
                    logCid(response,"upload");
                    if (error == null &&
                            response.code() == HttpURLConnection.HTTP_CREATED &&
                            response.body() != null) {
                        // Reports whatever state FileUpload last recorded, which starts as ERROR
                        // and is updated by writeTo.
                        result.onResult(null, uploadRequest.getFileTransferState());
                    } else {
                        result.onResult(error, null);
                    }
                });
    }

    /**
     * Traces the server's x-mlink-unite-cid header for a transfer, tagged with "download" or
     * "upload"; a null response is skipped.
     */
    private void logCid(Response response, String method) {
        if (response != null) {
            String cid = response.header("x-mlink-unite-cid");
            if (LOG.isTraceEnabled()) LOG.trace(method + ": cid = " + cid);
        }
    }

}
