/*
 * Describes an upload source as a length, a name, a path and an input stream, with factories for a
 * File and for a stream that is already open. FileUpload reads all four when building and writing
 * the request.
 */
package net.dalnovan.eii.client.http.rest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public interface FileUploadData {
    // length of the data
    long length();

    // provide an input stream
    InputStream inputStream() throws IOException;

    // input stream name
    String getName();

    String getPath();

    /**
     * Each inputStream() call opens a fresh stream on the file, and the length is read from the
     * file each time it is asked for.
     */
    static FileUploadData fromFile(File file) {
        return new FileUploadData() {

            @Override
            public long length() {
                return file.length();
            }

            @Override
            public InputStream inputStream() throws IOException {
                return Files.newInputStream(file.toPath());
            }

            @Override
            public String getName() {
                return file.getName();
            }

            @Override
            public String getPath() {
                return file.getAbsolutePath();
            }
        };
    }

    /**
     * Every accessor returns the value given here. inputStream() hands back the same stream object
     * on each call instead of opening a new one, and the length is taken as given.
     */
    static FileUploadData fromInputStream(String name, String path, long length, InputStream stream) {
        return new FileUploadData() {

            @Override
            public long length() {
                return length;
            }

            @Override
            public InputStream inputStream() {
                return stream;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getPath() {
                return path;
            }
        };
    }
}
