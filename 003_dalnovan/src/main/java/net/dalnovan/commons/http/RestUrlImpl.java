package net.dalnovan.commons.http;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.dalnovan.commons.session.LoginException;
import net.dalnovan.commons.session.PasswordResetException;

public class RestUrlImpl implements RestURL {
    private static final String LOGIN_REST_PATH = "/cs/rest/user/login";
    private static final String LOGIN_REST_PATH_IWS = "/cs/rest/iws/login";
    private static final String ASSIGNMENT_REST_PATH = "/cs/rest/user/assignment";
    private static final String VALIDATE_REST_PATH = "/cs/rest/user/session";
    private static final String LOGOUT_REST_PATH = "/cs/rest/user/logout";
    private static final String URL_ERROR_MESSSAGE = "Invalid URL";
    private static final String PASSWORD_RESET = "/cs/rest/user/resetpw";

    private String mUrl;

    public RestUrlImpl(String url) throws LoginException {
        validateUrl(url);
    }

    public void validateUrl(String url) throws LoginException {
        if (url == null) {
            throw new LoginException(
                1,
                "Connection URL does not contain a Realm. Please check your server url");
        }

        try {
            // mUrl is assigned before parsing, so when parsing fails it still holds the rejected
            // value.
            mUrl = decorateHttp(url);
            new URL(mUrl);
        } catch (MalformedURLException er) {
            throw new LoginException(1, "The url is invalid!", er);
        }
    }

    protected String decorateHttp(String url) {
        if (url.startsWith("http")) {
            return url;
        }
        if (isIpAddress(url)) {
            return "http://" + url;
        }
        return "https://" + url;
    }

    private boolean isIpAddress(String ip) {
        try {
            if (ip == null) {
                return false;
            }

            String check = ip.trim();
            if(check.isEmpty()) {
                return false;
            }
            // Remove scheme if present
            if (check.contains("://")) {
                check = check.substring(check.indexOf("://") + 3);
            }
            // Remove port if present
            if (check.contains(":")) {
                check = check.substring(0, check.indexOf(':'));
            }
            // Remove path if present
            if (check.contains("/")) {
                check = check.substring(0, check.indexOf('/'));
            }

            // A limit of -1 keeps trailing empty parts, so "1.2.3." yields four parts; the empty
            // one fails parseInt and the method returns false.
            String[] parts = check.split("\\.", -1);

            if (parts.length != 4) return false;

            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) return false;
            }
            return true;

        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Builds a new URL on each call and returns null if mUrl does not parse.
     */
    public URL getUrl() {
        URL url = null;
        try {
            url =  new URL(mUrl);
        } catch (MalformedURLException ignore) {
        }
        return url;
    }

    public HttpURLConnection getValidateConnection() throws LoginException {
        try {
            // openConnection only creates the connection object; the caller sets the request
            // method and connects.
            return (HttpURLConnection)new URL(mUrl + VALIDATE_REST_PATH).openConnection();
        } catch (Exception er) {
            throw new LoginException(1, URL_ERROR_MESSSAGE, er);
        }
    }

    public HttpURLConnection getModesURLConnection() throws LoginException {
        try {
            return (HttpURLConnection)new URL(mUrl + LOGIN_REST_PATH).openConnection();
        } catch (Exception er) {
            throw new LoginException(1, URL_ERROR_MESSSAGE, er);
        }
    }

    public HttpURLConnection getIWSLoginURLConnection() throws LoginException {
        try {
            return (HttpURLConnection)new URL(mUrl + LOGIN_REST_PATH_IWS).openConnection();
        } catch (Exception er) {
            throw new LoginException(1, URL_ERROR_MESSSAGE, er);
        }
    }

    public HttpURLConnection getAssignmentInfoConnection() throws LoginException {
        try{
            return (HttpURLConnection) new URL(mUrl + ASSIGNMENT_REST_PATH).openConnection();
        } catch (Exception er) {
            throw new LoginException(1, URL_ERROR_MESSSAGE, er);
        }
    }

    public HttpURLConnection getLogoutConnection() throws LoginException {
        try{
            return (HttpURLConnection) new URL(mUrl + LOGOUT_REST_PATH).openConnection();
        } catch (Exception er) {
            throw new LoginException(1, URL_ERROR_MESSSAGE, er);
        }
    }

    public HttpURLConnection getPasswordReset() throws PasswordResetException {
        try{
            return (HttpURLConnection) new URL(mUrl + PASSWORD_RESET).openConnection();
        } catch (Exception er) {
            throw new PasswordResetException(1, URL_ERROR_MESSSAGE, er);
        }
    }
}
