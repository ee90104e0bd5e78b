package net.dalnovan.eii.client.http.oauth;

/**
 * Passed to LoginEnvironment#onConfirmEntry; the client calls exactly one method.
 */
public interface ConfirmEntryAsync {

    /**
     * Say yes to confirm login
     */
    void accept();

    /**
     * Deny confirming login, which cancels all login actions<br/>
     * This will generate a {@link LoginEnvironment#onError(net.dalnovan.eii.client.http.Error, LoginStep)} callback
     */
    void deny();
}
