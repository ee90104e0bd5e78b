/*
 * Declares one asynchronous call that returns the organization's talkgroups, as an
 * OrganizationTalkgroupsRes, to a callback.
 */
package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.OrganizationTalkgroupsRes;

public interface TalkgroupApi {
    void get(Result<Error, OrganizationTalkgroupsRes> result);
}
