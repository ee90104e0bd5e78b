package net.dalnovan.eii.client.http.oauth;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.http.Error;

/**
 * This encapsulates the necessary methods and concepts the client must do to report status on login
 */
public interface LoginEnvironment {

    /**
     * The url at which to navigate to begin authentication.
     * @param url login page url
     */
    void navigateBrowser(String url);
    
    /**
     * If login requires confirmation, use the provided async to confirm or deny the login
     * @param confirm the callback object to either confirm or deny login
     */
    void onConfirmEntry(ConfirmEntryAsync confirm);

    /**
     * Report on progress of login. The number of login steps is variable. This will always report completed out of total
     * unless there is an error.
     * @param completed total steps completed
     * @param total total steps
     * @param step current step completed
     */
    void onProgress(int completed, int total, LoginStep step, ClientSession session);
    
    /**
     * On error of login
     * @param error error
     * @param step current failed login step
     */
    void onError(Error error, LoginStep step);
}
