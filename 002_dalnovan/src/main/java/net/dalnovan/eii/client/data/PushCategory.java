/*
 * Categories a push can belong to; UNKNOWN is reported for a missing or unmatched category.
 */
package net.dalnovan.eii.client.data;

public enum PushCategory {
    UNKNOWN,
    COLLABORATION,
    COLLAB_MEDIA,
    COLLAB_MEMBER,
    COLLAB_MEMBER_REQUEST,
    COLLABS_LIMITED,
    DEVICE,
    IDENTITY,
    INVITATION,
    ORGANIZATION,
    PRESENCE,
    RESOURCE,
    SELECTOR,
    TALKGROUP
}
