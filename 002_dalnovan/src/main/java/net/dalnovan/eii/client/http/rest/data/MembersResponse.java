/*
 * Response carrying members under the members key; getMembers copies the parsed array into a new
 * mutable list every time it is called.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.data.Member;

public class MembersResponse extends CidResponse {
    @SerializedName("members")
    private Member[] mMembers;

    public List<Member> getMembers() {
        return new ArrayList<>(Arrays.asList(mMembers));
    }
}
