/*
 * Holds URLs of the CA list, certificate and private key files, built by the nested Builder with
 * no checks. The URL getters return them as given, while the path getters turn each into a
 * filesystem path string through convertToPath.
 */
package net.dalnovan.client.pjsipwrapper.config;

import java.net.URL;

public class TlsKeyConfig {
    private final URL mCaListFilePath;
    private final URL mCertFilePath;
    private final URL mPrivKeyFilePath;

    private TlsKeyConfig(URL caListFilePath,
                         URL certFilePath,
                         URL privKeyFilePath) {
        mCaListFilePath = caListFilePath;
        mCertFilePath = certFilePath;
        mPrivKeyFilePath = privKeyFilePath;
    }

    private static String convertToPath(URL file) {
        // On an OS whose name contains "win", the first three characters of the URL's file part
        // are removed, so "/C:/certs/ca.pem" gives "/certs/ca.pem". Elsewhere the file part is
        // returned as is, and a null URL throws.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            return file.getFile().substring(3);
        }
        return file.getFile();
    }

    public URL getCaListFile() {
        return mCaListFilePath;
    }

    public URL getCertFile() {
        return mCertFilePath;
    }

    public URL getPrivKeyFile() {
        return mPrivKeyFilePath;
    }

    public String getCaListFilePath() {
        return convertToPath(mCaListFilePath);
    }

    public String getCertFilePath() {
        return convertToPath(mCertFilePath);
    }

    public String getPrivKeyFilePath() {
        return convertToPath(mPrivKeyFilePath);
    }

    public static class Builder {
        private URL mCaListFilePath;
        private URL mCertFilePath;
        private URL mPrivKeyFilePath;

        public Builder setCaListFilePath(URL caListFilePath) {
            this.mCaListFilePath = caListFilePath;
            return this;
        }

        public Builder setCertFilePath(URL certFilePath) {
            this.mCertFilePath = certFilePath;
            return this;
        }

        public Builder setPrivKeyFilePath(URL privKeyFilePath) {
            this.mPrivKeyFilePath = privKeyFilePath;
            return this;
        }

        public TlsKeyConfig create() {
            return new TlsKeyConfig(mCaListFilePath, mCertFilePath, mPrivKeyFilePath);
        }
    }
}
