package net.dalnovan.eii.client.http.rest;

import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;

/**
 * Reads the selector directory hierarchy. Every call reports through the Result callback instead
 * of returning a value. The DeliveryType varargs go out with the request and may be empty. getRoot
 * is deprecated; getRootAsOrg takes the same arguments and result type, so switching to it needs
 * no change to the handler.
 */
public interface SelectorApi {

    /**
     * The root of the directory hierarchy  is the Organization of the User or Device making the API call.
     * @param result a list of items within the Organization
     * @param methods
     */
    @Deprecated()
    void getRoot(Result<Error, List<SelectorItem>> result, DeliveryType... methods);

    /**
     * The root of the directory hierarchy  is the Organization of the User or Device making the API call.
     * @param result a list of items within the Organization
     * @param methods
     */
    void getRootAsOrg(Result<Error, List<SelectorItem>> result, DeliveryType... methods);

    /**
     * Retrieves the contents (i.e., children) of a selector directory.
     * You may request selector items by UUID or by name.
     * If the selector is a directory then the contents of the selector (i.e., children)
     * are returned depending on the type of request and requesting entity. The contents of
     * the directory includes the intersection of the contents (i.e., children)
     * and permissions of the selector and the requester.
     * If the selector is a group then only the children of the group may be returned.
     * @param selectorName
     * @param result
     * @param methods
     */
    void get(String selectorName, Result<Error, List<SelectorItem>> result, DeliveryType... methods);

    /**
     * The root of the directory hierarchy  is the Organization of the User or Device making the API call.
     * @param result a list of items the user has access to
     * @param methods
     */
    void getResources(Result<Error, List<SelectorItem>> result, DeliveryType... methods);
}
