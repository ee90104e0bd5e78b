/*
 * Names the login stage that a progress or error callback refers to.
 */
package net.dalnovan.eii.client.http.oauth;

public enum LoginStep {
    Registration,
    Authentication,
    Authorization,
    WorldEntry,
    /** Not used */
    GetPresenceContexts,
    NoNetwork,
    IdentityNotFound
}
