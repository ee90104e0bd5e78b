/*
 * Checked exception LoginHelper.login throws when the host is not a valid http or https URL,
 * keeping the parse error as cause.
 */
package net.dalnovan.eii.client.http.oauth;

@SuppressWarnings("serial")
public class LoginURLException extends Exception {
    public LoginURLException(String message) {
        super(message);
    }

    public LoginURLException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoginURLException(Throwable cause) {
        super(cause);
    }
}
