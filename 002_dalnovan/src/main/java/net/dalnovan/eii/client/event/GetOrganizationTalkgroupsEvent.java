/*
 * Result event for an organization's talkgroups. Unlike its siblings it does not extend
 * ErrorEvent: it stores its own Error and has no hasError, so callers null-check getError
 * themselves.
 */
package net.dalnovan.eii.client.event;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.rest.data.OrganizationTalkgroupsRes;

public class GetOrganizationTalkgroupsEvent {

    private final OrganizationTalkgroupsRes mResult;
    private final Error mError;

    public GetOrganizationTalkgroupsEvent(OrganizationTalkgroupsRes result, Error error) {
        mResult = result;
        mError = error;
    }

    public OrganizationTalkgroupsRes getResult() {
        return mResult;
    }

    public Error getError() {
        return mError;
    }

}
