/*
 * A policy holding a single flag that marks a collaboration as restricted to authenticated
 * members. Equality, hashing and the Gson-produced text all depend on that flag alone.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AuthenticatedMemberPolicy extends Policy {
	@SerializedName("authenticatedMember")
	private boolean mAuthenticatedMember;
	
	public AuthenticatedMemberPolicy(boolean authenticatedMember) {
		this.mAuthenticatedMember = authenticatedMember;
	}
	
	public boolean isAuthenticatedMember() {
		return mAuthenticatedMember;
	}
	
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
	
	@Override
	public int hashCode() {
		// Returns 1 for true and 0 for false, which keeps it consistent with equals.
		return mAuthenticatedMember ? 1 : 0;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof AuthenticatedMemberPolicy) {
			final AuthenticatedMemberPolicy that = (AuthenticatedMemberPolicy) other;
			
			return this.mAuthenticatedMember == that.mAuthenticatedMember;
		}
		
		return false;
	}
}
