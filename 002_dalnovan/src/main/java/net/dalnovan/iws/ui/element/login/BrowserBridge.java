/*
 * Exposes itself to the login page's JavaScript as window.java, so page scripts can call back into
 * Java to fill the username and password fields from the stored credentials and to copy the user's
 * edits back into them. installScripts must run once the main frame has content. It registers the
 * bridge, then attaches a DOM mutation observer that triggers autocompletion on every change and a
 * document click listener that triggers the modification check. Both callbacks read the first
 * form's data-stage attribute to decide which inputs to touch. All reads and writes go through the
 * one CredentialStore taken from the application settings at construction.
 */
package net.dalnovan.iws.ui.element.login;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.storage.CredentialStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BrowserBridge {
  private static final Logger logger = LogManager.getLogger(
    LoginWebViewController.class
  );

  private final Browser browser;
  private final ApplicationContext clientApp;
  private final CredentialStore credentials;
  /**
   * Set once the username write returns a value.
   */
  private boolean passwordFilled = false;

  public BrowserBridge(final Browser browser) {
    this.clientApp = ApplicationContext.getInstance();
    this.browser = browser;
    this.credentials = clientApp.getSettings().getCredentials();
  }

  public final void installScripts() {
    browser.mainFrame()
      .ifPresent(
        frame -> {
          // Evaluating "window" yields the page's global object, and putting this instance on it
          // is what makes window.java resolve in the scripts injected next, so this must come
          // first.
          final JsObject window = (JsObject) frame.executeJavaScript("window");
          if (window != null) {
            window.putProperty("java", this);
          }
          // auto-complete Javascript
          frame.executeJavaScript(
            "const observer = new MutationObserver(mutationList => {" +
            "     window.java.autocompleteUsernameAndPassword();" +
            "    });" +
            "    observer.observe(document.body, {childList: true, subtree: true});  "
          );
          // enable edit credentials Javascript
          frame.executeJavaScript(
            "javascript:document.addEventListener('click', " +
            "function() { window.java.checkForUsernameAndPasswordModifications(); })"
          );
          // setup input fields
          autocompleteUsernameAndPassword();
        }
      );
  }

  public final CredentialStore getCredentials() {
    return this.credentials;
  }

  @JsAccessible
  public void autocompleteUsernameAndPassword() {
    // The observer calls this on every DOM change, so once filled the method does nothing; the
    // flag is never reset, so the same bridge never fills a form twice.
    if (passwordFilled) {
      return;
    }
    browser.mainFrame()
      .ifPresent(
        frame -> frame.executeJavaScript(
          "document.getElementsByTagName('form')[0].getAttribute('data-stage')",
          (String s) -> {
            // Both a Java null and the text "null" count as no stage, and nothing is filled.
            if (s != null && !s.equals("null")) {
              logger.debug(
                "Authentication web view loaded, attempting to auto-fill username and password"
              );
              // Strips one leading and one trailing double quote, so "\"LDAP1\"" becomes LDAP1
              // before the switch; any other stage matches no case and nothing is filled.
              final String methodName = s.replaceAll("^\"|\"$", "");
              String username;
              switch (methodName) {
                case "LDAP1": /* authentication */
                case "DataStore1":
                  username = this.credentials.getUsername();
                  // With no stored username the password is not filled either, because the
                  // password is written only from inside the username callback.
                  if (username == null || username.isEmpty()) {
                    break;
                  }
                  // The username is placed inside a single-quoted JavaScript literal, hence
                  // escapeJs; O'Neil is sent as O\'Neil.
                  frame.executeJavaScript(
                    "document.getElementsByClassName('userNameInput')[0].value = '" +
                    escapeJs(username) +
                    "';",
                    value -> {
                      // Only a non-null result marks the form as filled; on null the flag stays
                      // false and the observer's next call tries again.
                      if (value == null) {
                        return;
                      }
                      // Set before the password write, so filling stops even when no password is
                      // stored.
                      passwordFilled = true;
                      final String password = this.credentials.getPassword();
                      if (password != null && !password.isEmpty()) {
                        frame.executeJavaScript(
                          "document.getElementsByClassName('passwordInput')[0].value = '" +
                          escapeJs(password) +
                          "';"
                        );
                      }
                    }
                  );
                  break;
              }
            }
          }
        )
      );
  }

  @JsAccessible
  public void checkForUsernameAndPasswordModifications() {
    logger.debug(
      "Checking username, password and related fields for modifications"
    );
    browser.mainFrame()
      .ifPresent(
        frame -> frame.executeJavaScript(
          "document.getElementsByTagName('form')[0].getAttribute('data-stage')",
          (String s) -> {
            // Unlike autocompletion, only a Java null aborts here; the text "null" simply matches
            // no case.
            if (s == null) {
              return;
            }
            final String methodName = s.replaceAll("^\"|\"$", "");
            // LDAP1 and DataStore1 save the current username and password fields and then run the
            // callback_1/callback_2 check below; LDAP2 runs only that check.
            switch (methodName) {
              case "LDAP1": /* authentication */
              case "DataStore1":
                // The two reads run asynchronously and independently, so each setter runs on its
                // own, and one is skipped when its read returns null.
                frame.executeJavaScript(
                  "document.getElementsByClassName('userNameInput')[0].value",
                  value -> {
                    final String username = (String) value;
                    if (username == null) {
                      return;
                    }
                    final String cleanUsername = username.replaceAll(
                      "^\"|\"$",
                      ""
                    );
                    this.credentials.setUsername(cleanUsername);
                  }
                );
                frame.executeJavaScript(
                  "document.getElementsByClassName('passwordInput')[0].value",
                  value -> {
                    final String password = (String) value;
                    if (password == null) {
                      return;
                    }
                    final String cleanPassword = password.replaceAll(
                      "^\"|\"$",
                      ""
                    );
                    this.credentials.setPassword(cleanPassword);
                  }
                );
              // intentional fall-through
              case "LDAP2": /* re-validation */
                // user entered new password into re-validation
                frame.executeJavaScript(
                  "document.getElementsByName('callback_1')[0].value",
                  value -> {
                    final String password = (String) value;
                    if (password == null) {
                      return;
                    }
                    final String cleanPassword = password.replaceAll(
                      "^\"|\"$",
                      ""
                    );
                    // The stored password is read here, before the confirmation field is fetched,
                    // and is compared against in the callback below.
                    final String oldPassword = this.credentials.getPassword();
                    frame.executeJavaScript(
                      "document.getElementsByName('callback_2')[0].value",
                      (String conf) -> {
                        if (conf != null) {
                          final String confPassword = conf.replaceAll(
                            "^\"|\"$",
                            ""
                          );
                          // The stored password changes only when both entries are non-empty and
                          // equal and differ from a non-empty stored one; with "a" stored, entries
                          // "b"/"b" store "b", while "b"/"c" or "a"/"a" leave it unchanged.
                          if (
                            oldPassword != null &&
                            !cleanPassword.isEmpty() &&
                            !confPassword.isEmpty() &&
                            !oldPassword.isEmpty() &&
                            cleanPassword.equals(confPassword) &&
                            !cleanPassword.equals(oldPassword)
                          ) {
                            this.credentials.setPassword(cleanPassword);
                          }
                        }
                      }
                    );
                  }
                );
                break;
            }
          }
        )
      );
  }

  // escapes a value for use inside a single-quoted JavaScript string literal
  private static String escapeJs(final String value) {
    // Backslashes are doubled first so the backslashes added for quotes and line breaks are not
    // doubled again; a\b'c becomes a\\b\'c.
    return value
      .replace("\\", "\\\\")
      .replace("'", "\\'")
      .replace("\r", "\\r")
      .replace("\n", "\\n");
  }
}
