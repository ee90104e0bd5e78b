/*
 * Gathers the client's REST areas behind one interface, with one accessor per area that returns
 * that area's API object, 21 in all. Callers hold a RestService, ask it for the area they need,
 * and make calls through the returned object. Whether an accessor returns a new object or a shared
 * one is up to the implementation.
 */
package net.dalnovan.eii.client;

import net.dalnovan.eii.client.http.rest.CollaborationApi;
import net.dalnovan.eii.client.http.rest.DatagramApi;
import net.dalnovan.eii.client.http.rest.DeviceApi;
import net.dalnovan.eii.client.http.rest.EntityApi;
import net.dalnovan.eii.client.http.rest.EntryApi;
import net.dalnovan.eii.client.http.rest.FileApi;
import net.dalnovan.eii.client.http.rest.GuestApi;
import net.dalnovan.eii.client.http.rest.IdentityApi;
import net.dalnovan.eii.client.http.rest.InviteApi;
import net.dalnovan.eii.client.http.rest.LoggingApi;
import net.dalnovan.eii.client.http.rest.MediaApi;
import net.dalnovan.eii.client.http.rest.OrganizationApi;
import net.dalnovan.eii.client.http.rest.PlatformApi;
import net.dalnovan.eii.client.http.rest.PresenceApi;
import net.dalnovan.eii.client.http.rest.ResourceApi;
import net.dalnovan.eii.client.http.rest.SearchApi;
import net.dalnovan.eii.client.http.rest.SelectorApi;
import net.dalnovan.eii.client.http.rest.SsrcApi;
import net.dalnovan.eii.client.http.rest.TalkgroupApi;
import net.dalnovan.eii.client.http.rest.TopicApi;
import net.dalnovan.eii.client.http.rest.VideoApi;

/**
 * Accessors take no arguments, so any credentials or transport settings an area needs must already
 * be held by the implementation.
 */
public interface RestService {
    CollaborationApi collaboration();
    DatagramApi datagram();
    DeviceApi device();
    EntityApi entity();
    EntryApi entry();
    FileApi file();
    IdentityApi identity();
    InviteApi invite();
    MediaApi media();
    OrganizationApi organization();
    PresenceApi presence();
    ResourceApi resource();
    SearchApi search();
    SelectorApi selector();
    SsrcApi ssrc();
    TopicApi topic();
    VideoApi video();
    LoggingApi logging();
    PlatformApi platform();
    TalkgroupApi talkgroup();
    GuestApi guest();
}
