/*
 * Holds a security context's policies as an array that Gson reads and writes under "policies".
 * fromJson parses with the policy reader, so each array element is turned into a concrete policy
 * by its adapter. getPolicies always returns a new list, and equality compares the arrays element
 * by element.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecurityContext {
    @SerializedName("policies")
    private Policy[] mPolicies;

    public SecurityContext(List<Policy> policies) {
        if (policies != null) {
            // A null list leaves the array null, which getPolicies reports as an empty list.
            mPolicies = policies.toArray(new Policy[0]);
        }
    }

    public static SecurityContext fromJson(String jsonString) {
        return Policy.getPolicyReader().fromJson(jsonString, SecurityContext.class);
    }

    public List<Policy> getPolicies() {
        // Each call returns a new list, so changing it never changes this context.
        return mPolicies == null?new ArrayList<>():new ArrayList<>(Arrays.asList(mPolicies));
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mPolicies);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }

        SecurityContext that = (SecurityContext) other;
        // Compares arrays by length and by each element's equals; two contexts with null arrays
        // are equal.
        return Arrays.equals(mPolicies, that.mPolicies);
    }
}
